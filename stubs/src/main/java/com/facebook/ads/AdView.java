// Stand-in for the Facebook Audience Network SDK's AdView banner view (not served by any registry); plain, for the library's code to compile and run.
// A ViewGroup that keeps its placement id and the app's AdListener in a field of type AdListener (the library finds it by type).
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final String placementId;

    private AdListener adListener;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
