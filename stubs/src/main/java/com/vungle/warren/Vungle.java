// Stand-in for the Vungle SDK (v5+)'s Vungle class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.vungle.warren;

public class Vungle {
}
