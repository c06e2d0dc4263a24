// Stand-in for the Fyber SDK's Fyber class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.fyber;

public class Fyber {
}
