package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts: receivers registered here get the intents sent here, on the main thread,
 * and nothing leaves the app. {@link #register()} also hooks the system's battery broadcast, which
 * keeps DeviceInfo's battery data current for the events.
 */
public final class BroadcastManager {
    private static BroadcastManager instance;

    private final Context context;
    private final Handler handler;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceInfo.updateBatteryInfo(intent);
        }
    };

    private BroadcastManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            // The first caller's application context is kept for the life of the process. Later
            // contexts are ignored.
            instance = new BroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts listening to the system's battery broadcast.
     */
    public void register() {
        // Uses the stored application context. This system receiver is separate from the
        // in-process receiver map below.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering the same receiver again replaces its filter but keeps its first position.
        // Delivery follows registration order.
        receivers.put(receiver, filter);
    }

    public synchronized IntentFilter unregisterReceiver(BroadcastReceiver receiver) {
        return receivers.remove(receiver);
    }

    /**
     * Hands the intent to every receiver whose filter has its action, later on the main thread.
     */
    public synchronized void sendBroadcast(final Intent intent) {
        // Targets are chosen under the lock, but they run only when the main looper reaches the
        // posts, after this method returns. A receiver unregistered in between still gets the
        // intent.
        List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            // Only the action is matched; categories and data are ignored. An intent with no
            // action reaches no receiver.
            if (entry.getValue().hasAction(intent.getAction())) {
                targets.add(entry.getKey());
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            handler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    receiver.onReceive(context, intent);
                }
            });
        }
    }
}
