// Stand-in for the Millennial Media SDK's MMSDK class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.millennialmedia;

public class MMSDK {
}
