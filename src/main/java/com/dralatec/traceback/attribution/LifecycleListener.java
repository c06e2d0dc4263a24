package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.os.Bundle;

/**
 * The lifecycle listener base: a ForegroundCallbacks whose methods do nothing,
 * so a subclass overrides only the callbacks it needs (ActivityStateForwarder, AdTracker).
 */
public class LifecycleListener implements ForegroundCallbacks {

    /**
     * Every callback is empty, so an override need not call super. Code added here would run for
     * every subclass that leaves that callback alone.
     */
    @Override
    public void onAppSentToBackground(Activity activity) {
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
