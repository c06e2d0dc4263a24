// Stand-in for the MediaBrix SDK's MediaBrixService class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.mediabrix.android.service;

public class MediaBrixService {
}
