// Stand-in for the MobFox SDK's MobFoxReport class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.mobfox.sdk.logging;

public class MobFoxReport {
}
