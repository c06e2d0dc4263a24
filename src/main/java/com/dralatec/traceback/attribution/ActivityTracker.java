package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ActivityTracker  {
    private static ActivityTracker instance = null;
    private static char gridKey = '\u0005';
    private static char[] gridAlphabet = {};

    boolean changingConfigurations = false;
    private Set<ForegroundCallbacks> listeners =
            new HashSet<ForegroundCallbacks>();

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new CallbackActivityTracker();
            } else {
                instance = new ProcessActivityTracker();
                LogUtils.LogDebug(decodeGrid(37, "", (byte) 51).intern(), decodeGrid(41, "", (byte) 68).intern());
            }
        }

        return instance;
    }

    public abstract void initialize(Application application, Activity initialActivity);
    public abstract Activity getCurrentActivity();
    public abstract boolean isAppInForeground();

    public final synchronized void addListener(ForegroundCallbacks listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(ForegroundCallbacks listener) {
        listeners.remove(listener);
    }

    protected final synchronized List<ForegroundCallbacks> getListeners() {
        return new ArrayList<ForegroundCallbacks>(listeners);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackActivityTracker extends ActivityTracker
            implements Application.ActivityLifecycleCallbacks {
        private static char[] encodedStrings = {};
        private static long xorKey = -623813948602304586L;
        private WeakReference<Activity> currentActivity;
        private WeakReference<Application> currentApplication;
        private Map<Activity, Boolean> startedActivities =
                new WeakHashMap<Activity, Boolean>();

        private CallbackActivityTracker() {
            super();
        }

        @Override
        public final void initialize(final Application application,
                               final Activity initialActivity) {
            synchronized (this) {
                if (currentApplication == null) {
                    currentApplication = new WeakReference<Application>(application);

                    if (initialActivity != null) {
                        currentActivity = new WeakReference<Activity>(initialActivity);
                        DeviceInfo.updateScreenSize(initialActivity);

                        synchronized (this) {
                            startedActivities.put(initialActivity, true);
                        }
                    }

                    application.registerActivityLifecycleCallbacks(this);
                }
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            return currentActivity != null ? currentActivity.get() : null;
        }

        @Override
        public final synchronized boolean isAppInForeground() {
            return startedActivities.size() > 0;
        }

        //region Lifecycle

        @Override
        public final void onActivityResumed(Activity activity) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(37, 18, '\ub663').intern() + activity);
            try {
                currentActivity = new WeakReference<Activity>(activity);
                DeviceInfo.updateScreenSize(activity);

                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivityResumed(activity);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(55, 26, '\u6279').intern(), e, false);
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(81, 17, '\u0b7f').intern() + activity);
            try {
                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivityPaused(activity);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(98, 25, '\u987f').intern(), e, false);
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(123, 18, '\0').intern() + activity);
            try {
                synchronized (ActivityTracker.class) {
                    if (currentActivity == null) {
                        currentActivity = new WeakReference<Activity>(activity);
                        DeviceInfo.updateScreenSize(activity);

                        ActivityTracker.class.notifyAll();
                    }
                }

                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(141, 26, '\0').intern(), e, false);
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(167, 18, '\0').intern() + activity);
            try {
                if (currentActivity == null) {
                    currentActivity = new WeakReference<Activity>(activity);
                    DeviceInfo.updateScreenSize(activity);
                }

                synchronized (this) {
                    startedActivities.put(activity, true);
                }

                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivityStarted(activity);
                }

                if (!activity.getLocalClassName().equals(decodeXor(185, 43, '\udece').intern())) {
                    synchronized (this) {
                        if (startedActivities.size() == 1 && !changingConfigurations) {
                            notifyAppForegrounded(activity);
                            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(228, 17, '\0').intern());
                        } else {
                            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(245, 16, '\0').intern());
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(261, 26, '\u33cd').intern(), e, false);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(287, 18, '\0').intern() + activity);
            try {
                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivityStopped(activity);
                }

                changingConfigurations = activity.isChangingConfigurations();

                int numStarted = -1;
                synchronized (this) {
                    if (startedActivities.remove(activity) != null && !activity.getLocalClassName().equals(decodeXor(185, 43, '\udece').intern())) {
                        numStarted = startedActivities.size();
                    }
                }

                if (numStarted >= 0) {
                    if (numStarted == 0 && !changingConfigurations) {
                        notifyAppBackgrounded(activity);
                        LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(305, 17, '\0').intern());
                    } else {
                        LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(245, 16, '\0').intern());
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(322, 26, '\uaf51').intern(), e, false);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(348, 28, '\0').intern() + activity);
            try {
                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(376, 36, '\uc766').intern(), e, false);
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            LogUtils.LogDebug(decodeXor(0, 37, '\ub702').intern(), decodeXor(412, 20, '\u9efe').intern() + activity);
            try {
                for (ForegroundCallbacks listener : getListeners()) {
                    listener.onActivityDestroyed(activity);
                }
            } catch (Exception e) {
                ErrorReporter.logError(decodeXor(0, 37, '\ub702').intern(), decodeXor(432, 28, '\0').intern(), e, false);
            }
        }

        //endregion

        private void notifyAppForegrounded(Activity activity) {
            for (ForegroundCallbacks listener : getListeners()) {
                listener.onAppReturnedToForeground(activity);
            }
        }

        private void notifyAppBackgrounded(Activity activity) {
            for (ForegroundCallbacks listener : getListeners()) {
                listener.onAppSentToBackground(activity);
            }
        }

        /** Decodes a string stored at the given offset of the encoded table. */
        private static String decodeXor(int offset, int length, char key) {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (encodedStrings[offset + i] ^ i * xorKey ^ key);
            }
            return new String(chars);
        }
    }

    static final class ProcessActivityTracker extends ActivityTracker {
        private static char gridKey = '\u0003';
        private static char[] gridAlphabet = {};

        private Context context;

        private ProcessActivityTracker() {
            super();
        }

        @Override
        public final synchronized void initialize(final Application application,
                                            final Activity initialActivity) {
            if (application != null) {
                context = application.getApplicationContext();
            } else if (initialActivity != null) {
                context = initialActivity.getApplicationContext();
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            return null;
        }

        @Override
        public final boolean isAppInForeground() {
            final boolean[] foregroundAppFound = {false};
            final String packageName = context.getPackageName();

            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(
                            decodePairs(8, "", (byte) 62).intern());

            List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                    .getRunningAppProcesses();

            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && (process.processName.equals(packageName))) {
                        foregroundAppFound[0] = true;
                        break;
                    }
                }
            }

            return foregroundAppFound[0];
        }

        /** Decodes a string encoded as character pairs over a key-dependent grid. */
        private static String decodePairs(int length, String data, byte offset) {
            char[] input = data != null ? data.toCharArray() : null;
            char[] alphabet = gridAlphabet;
            char key = gridKey;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - offset);
            }
            if (length > 1) {
                for (int i = 0; i < length; i += 2) {
                    char first = input[i];
                    char second = input[i + 1];
                    if (first == second) {
                        output[i] = (char) (first - offset);
                        output[i + 1] = (char) (second - offset);
                        continue;
                    }
                    int row1 = IntMath.divide(first, key);
                    int column1 = IntMath.remainder(first, key);
                    int row2 = IntMath.divide(second, key);
                    int column2 = IntMath.remainder(second, key);
                    if (column1 == column2) {
                        int nextRow1 = IntMath.wrapIncrement(row1, key);
                        int nextRow2 = IntMath.wrapIncrement(row2, key);
                        output[i] = alphabet[IntMath.multiplyAdd(nextRow1, column1, key)];
                        output[i + 1] = alphabet[IntMath.multiplyAdd(nextRow2, column2, key)];
                    } else if (row1 == row2) {
                        int nextColumn1 = IntMath.wrapIncrement(column1, key);
                        int nextColumn2 = IntMath.wrapIncrement(column2, key);
                        output[i] = alphabet[IntMath.multiplyAdd(row1, nextColumn1, key)];
                        output[i + 1] = alphabet[IntMath.multiplyAdd(row2, nextColumn2, key)];
                    } else {
                        output[i] = alphabet[IntMath.multiplyAdd(row1, column2, key)];
                        output[i + 1] = alphabet[IntMath.multiplyAdd(row2, column1, key)];
                    }
                }
            }
            return new String(output);
        }
    }

    /** Decodes a string encoded as character pairs over a key-dependent grid. */
    private static String decodeGrid(int length, String data, byte offset) {
        char[] input = data != null ? data.toCharArray() : null;
        char[] alphabet = gridAlphabet;
        char key = gridKey;
        char[] output = new char[length];
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - offset);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = input[i];
                char second = input[i + 1];
                if (first == second) {
                    output[i] = (char) (first - offset);
                    output[i + 1] = (char) (second - offset);
                    continue;
                }
                int row1 = IntMath.divide(first, key);
                int column1 = IntMath.remainder(first, key);
                int row2 = IntMath.divide(second, key);
                int column2 = IntMath.remainder(second, key);
                if (column1 == column2) {
                    int nextRow1 = IntMath.wrapIncrement(row1, key);
                    int nextRow2 = IntMath.wrapIncrement(row2, key);
                    output[i] = alphabet[IntMath.multiplyAdd(nextRow1, column1, key)];
                    output[i + 1] = alphabet[IntMath.multiplyAdd(nextRow2, column2, key)];
                } else if (row1 == row2) {
                    int nextColumn1 = IntMath.wrapIncrement(column1, key);
                    int nextColumn2 = IntMath.wrapIncrement(column2, key);
                    output[i] = alphabet[IntMath.multiplyAdd(row1, nextColumn1, key)];
                    output[i + 1] = alphabet[IntMath.multiplyAdd(row2, nextColumn2, key)];
                } else {
                    output[i] = alphabet[IntMath.multiplyAdd(row1, column2, key)];
                    output[i + 1] = alphabet[IntMath.multiplyAdd(row2, column1, key)];
                }
            }
        }
        return new String(output);
    }
}
