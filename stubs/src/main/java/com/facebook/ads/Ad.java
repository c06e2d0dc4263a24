// Stand-in for the Facebook Audience Network SDK's Ad interface (not served by any registry); plain, for the library's code to compile and run.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}
