/*
 * Tracks whether the device has a connected network and tells registered ReadyListeners when one
 * appears. A caller constructs it, calls register to start receiving a connectivity broadcast and
 * unregister to stop. onReceive filters on the broadcast action, reads a boolean extra, and only
 * when that extra is false asks ConnectivityManager for the active network. The connected flag and
 * listener set are shared across threads and guarded by the instance monitor.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides an easy way to track network connection of Android devices.
 */
public final class NetworkReceiver extends BroadcastReceiver {
    private Context context;
    private boolean connected = false;
    private Set<ReadyListener> listeners;
    private static String logTag;

    public NetworkReceiver(Context context) {
        // Storing the application context means register and unregister both act on the same
        // long-lived context, not on the caller's.
        this.context = context.getApplicationContext();
        // A HashSet keeps one entry per listener, so adding the same listener twice still notifies
        // it only once.
        this.listeners = new HashSet<ReadyListener>();
        LogUtils.LogDebug(logTag, decode(0, 30, '\0').intern());
    }

    /**
     * Add this Broadcast receiver to the context.
     */
    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decode(30, 36, '\0').intern());

        this.context.registerReceiver(this, intentFilter);
    }

    /**
     * Remove this Broadcast receiver from the context.
     */
    public final void unregister() {
        // Android throws IllegalArgumentException if this receiver is not currently registered on
        // the context, so calls must pair with register.
        this.context.unregisterReceiver(this);
    }

    public final synchronized void addListener(ReadyListener listener) {
        this.listeners.add(listener);
    }

    public final synchronized void removeListener(ReadyListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The copy is taken under the lock, so callers iterate it without holding the lock, and
     * listeners may add or remove themselves meanwhile.
     */
    private synchronized Set<ReadyListener> snapshotListeners() {
        return new HashSet<ReadyListener>(this.listeners);
    }

    /**
     * onReady runs on the broadcast thread with no lock held.
     */
    private void notifyListeners() {
        Set<ReadyListener> rs = this.snapshotListeners();
        for (ReadyListener r : rs) {
            r.onReady();
        }
    }

    private void advanceListeners() {
        // walks a snapshot of the listeners without notifying them
        Iterator<ReadyListener> iterator = this.snapshotListeners().iterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onReceive(Context context, Intent intent) {
        try {
            // Lets the added ReadyListeners act on the new state.
            NetworkInfo activeNetInfo;

            // Broadcasts with any other action are ignored; a null action throws here and is
            // caught below.
            if (!intent.getAction().equals(decode(30, 36, '\0').intern())) {
                return;
            }

            LogUtils.LogDebug(logTag, decode(66, 27, '\u9054').intern());
            // A missing extra defaults to false, so the active network is queried.
            boolean noConnectivity = intent.getBooleanExtra(decode(93, 14, '\u0bed').intern(), false);
            if (!noConnectivity) {
                activeNetInfo = ((ConnectivityManager) this.context.getSystemService(decode(175, 12, '\0').intern())).getActiveNetworkInfo();

                // Only a non-null, connected network sets the flag true and notifies; with no
                // active network the flag becomes false and no listener is called.
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    LogUtils.LogDebug(logTag, decode(156, 8, '\u5864').intern() + activeNetInfo.getTypeName() + decode(164, 11, '\u0afd').intern());
                    this.setConnected(true);
                    this.notifyListeners();
                } else {
                    this.setConnected(false);
                    this.advanceListeners();
                }
            } else {
                LogUtils.LogDebug(logTag, decode(107, 31, '\0').intern());

                // walks a snapshot of the listeners without notifying them
                Iterator<ReadyListener> iterator = this.snapshotListeners().iterator();
                while (iterator.hasNext()) {
                    iterator.next();
                }
                // The flag is cleared here after the walk, while the branch above clears it
                // before.
                this.setConnected(false);
            }
        } catch (Exception e) {
            // Exceptions are reported and swallowed, so the flag keeps whatever value was last
            // set.
            ErrorReporter.logError(logTag, decode(138, 18, '\uf31d').intern(), e, false);
        }
    }

    public final synchronized boolean isConnected() {
        return this.connected;
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }


    private static char[] decodeTable;
    private static long decodeMultiplier;

    static {
        initKeys();
        // Runs after initKeys because decode reads the table and multiplier it sets.
        logTag = decode(187, 27, '\0').intern();
    }

    /**
     * Each output char is the table char at offset + i, XORed with i times the multiplier,
     * truncated to a char, and with xorKey; at i = 0 the multiplier term is zero.
     */
    private static String decode(int offset, int length, char xorKey) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) ((decodeTable[offset + i]) ^ (i * decodeMultiplier) ^ xorKey);
        }
        return new String(result);
    }

    static void initKeys() {
        decodeTable = new char[]{};
        decodeMultiplier = -9129833680850901732L;
    }
}
