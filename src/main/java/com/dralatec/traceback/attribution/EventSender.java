/*
 * Wraps a Keeva store as a key-value API addressed by non-encrypted keys and queries. The
 * synchronous methods call Keeva directly on the caller's thread. Each Async variant posts the
 * matching synchronous call to the single background Handler that getHandler creates lazily.
 * Variants that return data pass the result to a listener through ThreadHelper.runOnUiThread,
 * while the put and remove variants report nothing back. Timestamped writes also store the write
 * time in milliseconds under a derived companion key, which isStale later reads to judge the
 * entry's age.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

/**
 * Key-value storage on top of Keeva. The async variants run on a dedicated handler thread.
 */
public final class EventSender {
    /**
     * Static counters shared by all instances and threads; most methods advance them by a fixed
     * step modulo 128, so each stays in 0..127, and only getHandler updates them under a lock.
     */
    static int cycleA  = 0 ;

    static int cycleB = 1 ;
    /**
     * Receives the map from queryEntriesAsync, delivered through ThreadHelper.runOnUiThread.
     */
    public interface MapResultListener {
        void onResult(HashMap<String, String> map);
    }

    /**
     * Receives the value from getValueAsync, delivered the same way as the map listener.
     */
    public interface StringResultListener {
        void onResult(String string);
    }

    /**
     * Receives the result of isStaleAsync.
     */
    public interface BooleanResultListener {
        void onResult(boolean value);
    }

    public interface TouchListener {
        void onComplete();
    }

    /**
     * Created once and shared by every EventSender, so async work from all instances runs one task
     * at a time on one thread, in posting order.
     */
    private static Handler handler;
    /**
     * Built in the constructor; every read and write of this instance goes through it.
     */
    private Keeva keeva;

    /**
     * Declared synchronized static so two threads making the first call at the same time cannot
     * each start a HandlerThread and overwrite the shared field.
     */
    public synchronized static Handler getHandler() {
        int i = cycleA + 37;
        cycleB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if ((null == handler)) {
            // The thread's name comes from decodeString; the thread must be started before
            // getLooper is called, because getLooper waits for the started thread to create its
            // looper.
            HandlerThread keevaHandlerThread = new HandlerThread(decodeString((byte) 27, 2109696837, 1063778153, -92, (short) 0).intern());
            keevaHandlerThread.start();
            handler = new Handler(keevaHandlerThread.getLooper());
        }
        Handler result = handler;
        int i2 = cycleB + 75;
        cycleA = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }
    public EventSender(Context context, String secret, String secretOld) {
        // The OR keeps Keeva debug logging on if it was already enabled or LogUtils enables it;
        // the flag is static, so it affects every Keeva instance and not just this one.
        KeevaConfig.logDebug = KeevaConfig.logDebug || LogUtils.logDebug;
        // Both secrets are handed to Keeva unchanged; this class itself only uses the
        // non-encrypted key and query methods.
        keeva = new Keeva(context, secret, secretOld);
    }


    /**
     * Used by decodeString only when byteTable is null.
     */
    private static short[] shortTable;
    /**
     * Read backward by decodeString, starting from an index derived from start and the caller's
     * tableOffset.
     */
    private static byte[] byteTable = { -27, 29, -12, 24, -32, 58, -11, -21, 18, 16, 16, -58, 15, 1, -121, 101, -117, -126, -115, 119, 119, 100, -125, 72, 0, 0 };
    /**
     * seedA, offset and start are combined with the decodeString arguments to give the first
     * character, the length and the table index.
     */
    private static int seedA = -1063778078;
    private static int offset = 107;
    private static int start = -2109696837;

    /**
     * Returns Keeva's count for a non-encrypted query; the counter updates around the call do not
     * change the result.
     */
    public final int countEntries(final String query) {
        int i = cycleB + 109;
        cycleA = i % 128;

        if (false) {
        }

        int count = keeva.countForNonEncryptedQuery(query);

        int i2 = cycleB + 115;
        cycleA = i2 % 128;
        if (false) {
        }
        return count;
    }

    /**
     * Runs on the caller's thread and blocks for the Keeva read; queryEntriesAsync wraps this
     * method for background use.
     */
    public final HashMap<String, String> queryEntries(final String query) {
        HashMap<String, String> kv;
        int i2 = cycleA + 3;
        cycleB = i2 % 128;

        switch (i2 % 2 == 0 ? 54 : 17) {
            case 54: {
                kv = keeva.getForNonEncryptedQuery(query);
                int i = 39 / 0;
                break;
            }
            default: {
                kv = keeva.getForNonEncryptedQuery(query);
                break;
            }
        }

        int i3 = cycleA + 97;
        cycleB = i3 % 128;
        switch ((i3 % 2 == 0) ? 'L' : '0') {
            case 'L': {
                ((Object) null).hashCode();
                break;
            }
            default: {
                break;
            }
        }
        return kv;
    }

    /**
     * Returns as soon as the task is posted, before the query has run; the map is captured in a
     * final local and handed to the listener in a second, UI-thread task.
     */
    public final void queryEntriesAsync(final String query, final MapResultListener listener) {
        EventSender.getHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                final HashMap<String, String> map = queryEntries(query);
                ThreadHelper.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onResult(map);
                    }
                });
            }
        });
        int i = cycleA + 55;
        cycleB = i % 128;
        switch (!((i % 2 != 0))?'.':'J') {
            case 'J' : {
                break;
            }
            default: {
                int i3 = 78 / 0;
                break;
            }

        }

    }

    /**
     * Works like queryEntries but forwards limit to Keeva's two-argument query.
     */
    public final HashMap<String, String> queryEntriesLimit(final String query, int limit) {
        HashMap<String, String> map;
        int i = cycleB + 113;
        cycleA = i % 128;

        switch (i % 2 != 0 ? 'b' : 'P') {
            case 'P': {
                map = keeva.getForNonEncryptedQuery(query, limit);
                break;
            }
            default: {
                map = keeva.getForNonEncryptedQuery(query, limit);
                ((Object) null).hashCode();
                break;
            }
        }
        int i2 = cycleA + 101;
        cycleB = i2 % 128;
        if (i2 % 2 != 0) {
        }

        return map;

    }

    /**
     * Single-key read; what comes back for an absent key is whatever Keeva returns.
     */
    public final String getValue(final String key) {
        String value;
        int i2 = cycleB + 97;
        cycleA = i2 % 128;
        if (i2 % 2 != 0) {
            value = keeva.getForNonEncryptedKey(key);
            ((Object) null).hashCode();
        } else {
            value = keeva.getForNonEncryptedKey(key);
        }
        int i = cycleA + 123;
        cycleB = i % 128;
        switch ((i % 2 == 0) ? '2' : 23) {
            case '2': {
                ((Object) null).hashCode();
                break;
            }
            default: {
                break;
            }
        }
        return value;
    }

    /**
     * Follows the same background-then-UI pattern as queryEntriesAsync, with getValue as the
     * background step.
     */
    public final void getValueAsync(final String key, final StringResultListener listener) {
        EventSender.getHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                final String value = getValue(key);
                ThreadHelper.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onResult(value);
                    }
                });
            }
        });
        int i3 = cycleB + 71;
        cycleA = i3 % 128;
        switch ((i3 % 2 != 0) ? ',' : '+') {
            case ',': {
                int length = ((Object[]) null).length;
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Removes only the value; the companion timestamp entry written by putTimestamped stays, so
     * isStale on this key still measures age from the old write time.
     */
    public final void removeValue(final String key) {
        int i2 = cycleA + 69;
        cycleB = i2 % 128;
        if ((i2 % 2 == 0)) {
        }

        keeva.removeForNonEncryptedKey(key);
        int i = cycleA + 41;
        cycleB = i % 128;
        if ((i % 2 == 0)) {
        }

    }

    /**
     * Fire-and-forget: there is no completion callback, and the removal is queued behind any tasks
     * already posted to the shared handler.
     */
    public final void removeValueAsync(final String key) {
        EventSender.getHandler().post(new SafeRunnable() {
            private TouchListener listener = null;

            @Override
            public void safeRun() {
                removeValue(key);
                int i = cycleB + 115;
                cycleA = i % 128;
                if (!((i % 2 == 0))) {
                }

            }
        });
        int i2 = cycleB + 85;
        cycleA = i2 % 128;
        if (!((i2 % 2 != 0))) {

        }
    }

    /**
     * Stores the value without touching its timestamp entry, so isStale for this key still depends
     * on an earlier putTimestamped, or returns true if there never was one.
     */
    public final void putValue(final String key, final String value) {
        int i = cycleB + 57;
        cycleA = i % 128;
        if ((i % 2 != 0)) {

        }

        keeva.putForNonEncryptedKey(key, value);
        int i2 = cycleB + 23;
        cycleA = i2 % 128;
        if (!(i2 % 2 == 0)) {
        }

    }

    /**
     * Queued on the shared handler like the other async writes, with no completion callback.
     */
    public final void putValueAsync(final String key, final String value) {
        EventSender.getHandler().post(new SafeRunnable() {
            private TouchListener listener = null;

            @Override
            public void safeRun() {
                putValue(key, value);
                int i = cycleB + 115;
                cycleA = i % 128;
                if (!((i % 2 != 0))) {
                }

            }
        });
        int i2 = cycleB + 3;
        cycleA = i2 % 128;
        if (!((i2 % 2 == 0))) {
        }


    }

    /**
     * Performs two separate Keeva writes, value first and timestamp second, so a reader running
     * between them sees the new value paired with the previous timestamp.
     */
    public final void putTimestamped(final String key, final String value) {
        int i = cycleA + 119;
        cycleB = i % 128;
        switch (i % 2 != 0 ? 'r' : 'M') {
            case 'M': {
                keeva.putForNonEncryptedKey(key, value);
                final String timestampKey = timestampKeyFor(key);
                // The timestamp is stored as a decimal string because Keeva holds String values;
                // isStale parses it back with Long.parseLong.
                final String timestampValue = Long.toString(AdIds.currentTimeMillis());
                keeva.putForNonEncryptedKey(timestampKey, timestampValue);
                int i2 = 67 / 0;
                break;
            }
            default: {
                keeva.putForNonEncryptedKey(key, value);
                final String timestampKey = timestampKeyFor(key);
                final String timestampValue = Long.toString(AdIds.currentTimeMillis());
                keeva.putForNonEncryptedKey(timestampKey, timestampValue);
                break;
            }
        }
    }

    /**
     * Posts putTimestamped to the shared handler; the timestamp records when the task runs, not
     * when this method was called.
     */
    public final void putTimestampedAsync(final String key, final String value) {
        EventSender.getHandler().post(new SafeRunnable() {
            private TouchListener listener = null;

            @Override
            public void safeRun() {
                putTimestamped(key, value);
                int i = cycleB + 115;
                cycleA = i % 128;
                if (!(i % 2 != 0)) {
                }
            }
        });
        int i2 = cycleA + 87;
        cycleB = i2 % 128;
        switch (!((i2 % 2 == 0))?'+':',') {
            case ',': {
                int length = ((Object[]) null).length;
                break;
            }
        }
    }


    /**
     * Returns true when the key has no timestamp entry or when its age is at least tooOldMillis;
     * the value entry itself is never read.
     */
    public final boolean isStale(final String key, final long tooOldMillis) {
        int i = cycleB + 39;
        cycleA = i % 128;

        final String timestampValue;
        if ((i % 2 != 0)) {
            final String timestampKey = timestampKeyFor(key);
            timestampValue = keeva.getForNonEncryptedKey(timestampKey);
            ((Object) null).hashCode();
            if (!(timestampValue == null)) {
            }
            else {
                return true;
            }
        }
        else {
            final String timestampKey = timestampKeyFor(key);
            timestampValue = keeva.getForNonEncryptedKey(timestampKey);
            if (!(timestampValue == null)) {
            }
            else {
                return true;
            }
        }
        // Example: written at 1000000, now 1060000, tooOldMillis 60000 gives 60000 >= 60000, so
        // the entry is stale; with tooOldMillis 60001 it is not. A non-numeric stored timestamp
        // makes parseLong throw NumberFormatException.
        if (!((AdIds.currentTimeMillis() - Long.parseLong(timestampValue) >= tooOldMillis ))) {
        }
        else
        {
            return true;
        }
        int i2 = cycleB + 51;
        cycleA = i2 % 128;
        if ((i2 % 2 != 0)) {
            ((Object) null).hashCode();
        }

        return false;
    }

    /**
     * Computes staleness on the shared handler thread, then delivers the boolean through
     * ThreadHelper.runOnUiThread.
     */
    public final void isStaleAsync(final String key, final long tooOldMillis, final BooleanResultListener listener) {
        EventSender.getHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                final boolean result = isStale(key, tooOldMillis);
                ThreadHelper.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onResult(result);
                    }
                });
            }
        });
        int i = cycleA + 115;
        cycleB = i % 128;
        switch (!((i % 2 == 0))?'3':'=') {
            case '=': {
                int i2 = 59 / 0;
                break;
            }
        }
    }

    /**
     * putTimestamped and isStale both build the companion key here, so they agree on it; the key
     * is the caller's key followed by a fixed suffix produced by decodeString.
     */
    private static String timestampKeyFor(String key) {
        final String timestampKey = key + decodeString((byte) 118, 2109696851, 1063778124, -96, (short) 0).intern();
        int i2 = cycleA + 15;
        cycleB = i2 % 128;
        switch (!((i2 % 2 == 0))?'M':'!') {
            case 'M': {
                break;
            }
            default: {
                int length = ((Object[]) null).length;
                break;
            }
        }
        return timestampKey;
    }

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(byte xorKey, int tableOffset, int charSeed, int lengthSeed, short delta) {
        // The length is lengthSeed + offset, or is read from a table only when that sum is -1. The
        // first character is seedA + charSeed. Each later character adds ((table entry + delta)
        // XOR xorKey) to the previous character, walking the table downward.
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed + offset;
        boolean readLengthFromTable;
        if (length == -1) {
            readLengthFromTable = true;
        } else {
            int i = cycleB + 113;
            cycleA = i % 128;
            readLengthFromTable = false;
        }

        if (readLengthFromTable) {
            if (byteTable != null) {
                int i = cycleB + 65;
                cycleA = i % 128;
                if (i % 2 != 0) {
                    length = (byte) (byteTable[tableOffset << start] << offset);
                } else {
                    length = (byte) (byteTable[start + tableOffset] + offset);
                }
            } else {
                length = (short) (shortTable[start + tableOffset] + offset);
            }
        }

        // A length of zero or less leaves the builder empty, so the result is an empty string.
        if (length > 0) {
            int index = start + (tableOffset + length - 2);
            if (readLengthFromTable) {
                int i = cycleB + 105;
                cycleA = i % 128;
                index += 1;
            }
            char ch = (char) (seedA + charSeed);
            builder.append(ch);
            // Starts at 1 because the first character was appended above, so the result has
            // exactly length characters.
            for (int n = 1; n < length; n++) {
                if (byteTable != null) {
                    ch = (char) (((byte) (byteTable[index] + delta) ^ xorKey) + ch);
                } else {
                    ch = (char) (((short) (shortTable[index] + delta) ^ xorKey) + ch);
                }
                index--;
                builder.append(ch);
            }
        }
        return builder.toString();
    }
}
