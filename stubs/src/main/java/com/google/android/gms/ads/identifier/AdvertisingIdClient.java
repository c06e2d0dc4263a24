// Stand-in for Google Play services' AdvertisingIdClient (ads-identifier; a device service, not served as a jar here); plain, for the library's code to compile and run.
// This stand-in device has no advertising id: the id is null.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null);
    }

    public static final class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        // the user has not limited ad tracking on this stand-in device
        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
