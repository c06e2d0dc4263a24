// Stand-in for the LifeStreet SDK's SlotController class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.lifestreet.android.lsmsdk;

public class SlotController {
}
