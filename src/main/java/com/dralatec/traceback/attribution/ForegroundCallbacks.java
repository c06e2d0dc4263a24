/*
 * Adds two hooks to the activity lifecycle callbacks, reporting the app going to the background or
 * returning to the foreground.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.Application;

public interface ForegroundCallbacks extends Application.ActivityLifecycleCallbacks {
    void onAppSentToBackground(Activity activity);
    void onAppReturnedToForeground(Activity activity);

}
