package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAdListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The handler of ads shown in their own activity. It is the WebViewAdAdapter keyed by the
 * ad activity (its sessions are WebViewResolver) and a ForegroundCallbacks registered with ActivityTracker; the
 * work of each lifecycle callback is a task (ActivityCreatedTask, ActivityResumedTask and the others), which reach
 * its state through the package-private methods below.
 */
final class ActivityAdHandler extends WebViewAdAdapter<Activity> implements ForegroundCallbacks {

    /**
     * The constructor sets this group as the adapter's listener, so each ad callback reaches every
     * IActivityAdListener added through addListener.
     */
    private final AdListenerGroup adListeners = new AdListenerGroup();
    private final LifecycleListeners lifecycleListeners = new LifecycleListeners();
    String sessionId;
    JSONObject meta;

    /* The activity is in the foreground (resumed, or restored with its ad). */
    private boolean active;
    /* The ad was shown in this activity; kept in the saved instance state so that a recreated activity
       restores it instead of showing it anew. */
    private boolean restoring;
    /* The activity was created from a saved state and has not been resumed yet. */
    private boolean pending;
    /* The activity saved its state since it was last resumed. */
    private boolean paused;
    /* The activity was created again after a configuration change. */
    private boolean recreating;

    /**
     * Lifecycle callbacks can arrive once the handler is registered with ActivityTracker, so
     * sessionId and meta are set first; shouldHandle reads meta.
     */
    ActivityAdHandler(String sessionId, JSONObject meta) {
        update(sessionId, meta);
        setListener(adListeners);
        ActivityTracker.getInstance().addListener(this);
    }

    void update(String sessionId, JSONObject meta) {
        this.sessionId = sessionId;
        this.meta = meta;
    }

    /**
     * Only the session id changes; meta, and with it the set of matching activity classes, is
     * kept.
     */
    void onSessionUpdated(String sessionId) {
        this.sessionId = sessionId;
    }

    void addListener(IActivityAdListener listener) {
        adListeners.add(listener);
    }

    void addListener(LifecycleListener listener) {
        lifecycleListeners.listeners.add(listener);
    }

    @Override
    void showAd(Activity activity, String name) {
        // Marking the ad as shown means a later resume of the same activity skips showAd, and
        // removeActivity knows there is an ad to close.
        restoring = true;
        super.showAd(activity, name);
    }

    /* The ad activity goes away: its ad is reported closed if it was shown. */
    void removeActivity(Activity activity) {
        // Clearing restoring before closeAd means a second call, from the stopped and then the
        // destroyed task, does not report the close twice.
        if (restoring) {
            restoring = false;
            closeAd(activity);
        }
        active = false;
    }

    /* The activity is the one this handler watches: its class name is one of the values of the handler's
       meta (only the values are compared, not the keys). */
    private boolean matches(Activity activity) {
        // For example, a meta of {"a":"com.example.AdActivity"} matches an activity of exactly
        // that class; a subclass does not match, and a null meta matches nothing.
        String className = activity.getClass().getName();
        if (meta != null) {
            Iterator<String> keys = meta.keys();
            while (keys.hasNext()) {
                // opt returns the raw value, so a value that is not a String never equals the
                // class name.
                if (className.equals(meta.opt(keys.next()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    WebViewAdapter createSession() {
        return new WebViewResolver();
    }

    @Override
    IAdListener<WebView, Activity> getListener() {
        return this;
    }

    @Override
    View getView(Activity key) {
        // The decor view is the root of the whole window, so WebViews anywhere in the activity are
        // covered.
        return key.getWindow().getDecorView();
    }

    @Override
    void collectWebViews(Activity key, List<WebView> result) {
        ViewFinder.findAllViews(key, WebView.class, false, null, result);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each callback only posts a task; the task checks shouldHandle on the UI thread, so
        // callbacks for unrelated activities are filtered there.
        ThreadHelper.runOnUiThread(new ActivityCreatedTask(this, activity, savedInstanceState));
    }

    @Override
    public void onAppSentToBackground(Activity activity) {
        ThreadHelper.runOnUiThread(new SentToBackgroundTask(this, activity));
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        ThreadHelper.runOnUiThread(new ReturnedToForegroundTask(this, activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ThreadHelper.runOnUiThread(new ActivityResumedTask(this, activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ThreadHelper.runOnUiThread(new ActivityStartedTask(this, activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ThreadHelper.runOnUiThread(new ActivityDestroyedTask(this, activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ThreadHelper.runOnUiThread(new SaveInstanceStateTask(this, activity, outState));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ThreadHelper.runOnUiThread(new ActivityPausedTask(this, activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ThreadHelper.runOnUiThread(new ActivityStoppedTask(this, activity));
    }

    boolean shouldHandle(Activity activity) {
        // A null activity never matches.
        return activity != null && this.matches(activity);
    }

    LifecycleListener getLifecycleListener() {
        return this.lifecycleListeners;
    }

    void refreshState() {
        // Taken when the activity is created; ActivityResumedTask shows the ad again when the
        // activity was recreated after a configuration change.
        this.recreating = ActivityTracker.getInstance().changingConfigurations;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    boolean isRestoring() {
        return this.restoring;
    }

    boolean isRecreating() {
        return this.recreating;
    }

    boolean isSessionActive() {
        // A null session id means there is no session, and the stopped and destroyed tasks then do
        // not close the ad.
        return this.sessionId != null;
    }

    boolean isVisible() {
        // paused is cleared on every resume, so only a resumed activity that has not saved its
        // state since counts as visible.
        return this.active && !this.paused;
    }

    /* The saved-instance-state key of the restoring flag. */
    static String getStateKey() {
        // The class name keeps the flag apart from the activity's own keys in the same bundle.
        return ActivityAdHandler.class.getName();
    }

    /* The name of the ad shown in the activity. */
    static String getAdForActivity(Activity activity) {
        // For example, an identity hash of 0x1b6d3586 gives "1b6d3586". A recreated activity is a
        // new object and gets a new name; identity hashes are not guaranteed unique.
        return Integer.toHexString(System.identityHashCode(activity));
    }

    /* The lifecycle listeners added for this handler's placement (ActivityStateForwarder), as one. */
    static final class LifecycleListeners extends LifecycleListener {

        /**
         * A listener added during a callback does not disturb the running loop, which goes on over
         * the earlier snapshot.
         */
        final List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();

        @Override
        public void onAppSentToBackground(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onAppSentToBackground(activity);
            }
        }

        @Override
        public void onAppReturnedToForeground(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onAppReturnedToForeground(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (LifecycleListener listener : listeners) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }
    }
}
