package com.dralatec.traceback.example;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.DralatecTraceback;

/** The README's example: an app's Activity that starts the library and takes its ad events. */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this call in an override of onCreate, else the activity fails with
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // app key, user id, then debug mode, reporting, offline mode, cross-promotion
        DralatecTraceback.init(this, "example-app-key", "user-42", true, true, false, false);
        // Set in the same onCreate, so it is in place before the start that init posted to the
        // main thread runs.
        DralatecTraceback.setAdListener(new AdListener() {
            @Override
            public void adDisplayed(String adUnit, Advertising.AdType adType) {
                System.out.println("ad displayed: " + adUnit + " " + adType);
            }

            @Override
            public void adClosed(String adUnit, Advertising.AdType adType) {
                System.out.println("ad closed: " + adUnit + " " + adType);
            }
        });
    }
}
