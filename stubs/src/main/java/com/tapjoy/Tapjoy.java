// Stand-in for the Tapjoy SDK's Tapjoy class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.tapjoy;

public class Tapjoy {
}
