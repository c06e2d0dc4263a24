// Stand-in for the Ogury Presage SDK's Presage class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package io.presage;

public class Presage {
}
