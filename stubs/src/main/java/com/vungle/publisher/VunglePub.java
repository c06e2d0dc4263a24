// Stand-in for the Vungle SDK (legacy publisher API)'s VunglePub class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.vungle.publisher;

public class VunglePub {
}
