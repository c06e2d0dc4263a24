// Stand-in for the AdColony SDK's AdColony class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.adcolony.sdk;

public class AdColony {
}
