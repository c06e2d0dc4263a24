// Stand-in for the CloudTech ads SDK's CTService class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.cloudtech.ads.core;

public class CTService {
}
