// Stand-in for the Facebook Audience Network SDK's AdError class (not served by any registry); plain, for the library's code to compile and run.
// The library only passes it on to the app's listener.
package com.facebook.ads;

public class AdError {
}
