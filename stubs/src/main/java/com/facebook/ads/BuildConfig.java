// scratch only
package com.facebook.ads;
public final class BuildConfig {
    public static final String VERSION_NAME = String.valueOf("6.2.0");
}
