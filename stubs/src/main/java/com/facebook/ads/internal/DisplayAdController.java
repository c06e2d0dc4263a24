// Stand-in for the Facebook Audience Network SDK's internal DisplayAdController class (not served by any registry); plain, for the library's code to compile and run.
// The library only tests objects against this type.
package com.facebook.ads.internal;

public class DisplayAdController {
}
