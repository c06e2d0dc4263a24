// Stand-in for the Facebook Audience Network SDK's BuildConfig class (not served by any registry); plain, for the library's code to compile and run.
// The library reads the SDK version from VERSION_NAME; it is not a compile-time constant here, so the library reads it at run time instead of inlining it.
package com.facebook.ads;

public final class BuildConfig {

    // version of this stand-in
    public static final String VERSION_NAME = String.valueOf("1.0.0");
}
