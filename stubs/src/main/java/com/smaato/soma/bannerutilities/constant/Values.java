// Stand-in for the Smaato SOMA SDK's Values class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.smaato.soma.bannerutilities.constant;

public class Values {
}
