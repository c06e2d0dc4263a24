/*
 * Wraps work so that run() calls the subclass's safeRun. Anything thrown goes to onThrowableCaught
 * instead of escaping to the thread. onThrowableCaught reports the throwable through
 * ErrorReporter, tagged with the subclass's class name, and logs it through LogUtils, which prints
 * only while debug logging is on. The message texts come from decodeString. The static counters
 * are shared by every instance on every thread.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.attribution.ErrorReporter;

/**
 * A runnable which will catch and log any of its uncaught exceptions/errors.
 */

public abstract class SafeRunnable implements Runnable {
    // Rolling counters; some of their states deliberately throw a NullPointerException.
    private static int _deferredInfo = 0;
    private static char[] _runtimeInfo = {};
    private static int _dataHash = 1;
    private static boolean _reflector = true;
    private static boolean _resetFlag_ = true;
    private static int FILE_OFFSET_ = 215;

    /**
     * Subclasses may override this to handle failures their own way. run() calls it inside its own
     * catch, so an exception from an override is dropped.
     */
    public void onThrowableCaught(Throwable t) {
        ErrorReporter.logWithTrace(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern() + getClass().getName(), decodeString(null, null, 127, "").intern() + getClass().getName() + decodeString(null, null, 127, "").intern(), t);
        LogUtils.LogError(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern() + getClass().getName());
        LogUtils.LogError(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern(), t);
        int i = _deferredInfo + 37;
        _dataHash = i % 128;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = _deferredInfo + 19;
        _dataHash = i % 128;
        try {
            safeRun();
            if (i % 2 == 0) {
                ((SafeRunnable) null).hashCode();
            }
        } catch (Throwable t) {
            // The nested try keeps a failing handler from propagating out of run().
            try {
                onThrowableCaught(t);
            } catch (Throwable th) {
            }
            return;
        }
        int i2 = _dataHash + 75;
        _deferredInfo = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Builds a String by reading characters from the static table _runtimeInfo, taking input
     * positions from last to first and subtracting FILE_OFFSET_ from each.
     */
    private static String decodeString(String mode, int[] bytes, int padding, String count) {
        try {
            int i1 = _deferredInfo + 15;
            _dataHash = i1 % 128;
            if (i1 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            byte[] array;
            if (count != null) {
                array = count.getBytes("");
                int i2 = _dataHash + 27;
                _deferredInfo = i2 % 128;
            } else {
                array = null;
            }
            byte[] mode1 = array;
            char[] charArray;
            if (mode != null) {
                int i2 = _dataHash + 117;
                _deferredInfo = i2 % 128;
                charArray = mode.toCharArray();
                if (i2 % 2 != 0) {
                    ((SafeRunnable) null).hashCode();
                }
            } else {
                charArray = null;
            }
            // With _resetFlag_ set, only count is read. Otherwise _reflector chooses between the
            // bytes and mode inputs.
            char[] cArr = _runtimeInfo;
            int i = FILE_OFFSET_;
            if (_resetFlag_) {
                char[] cArr2 = new char[mode1.length];
                int i2 = 0;
                for (int length = mode1.length; i2 < length; i2++) {
                    cArr2[i2] = (char) (cArr[mode1[length - 1 - i2] + padding] - i);
                }
                return new String(cArr2);
            }
            if (!_reflector) {
                char[] cArr3 = new char[bytes.length];
                int i3 = 0;
                for (int length2 = bytes.length; i3 < length2; i3++) {
                    cArr3[i3] = (char) (cArr[bytes[length2 - 1 - i3] - padding] - i);
                }
                return new String(cArr3);
            }
            int i5 = _deferredInfo + 7;
            _dataHash = i5 % 128;
            char[] cArr4 = new char[charArray.length];
            int i4 = 0;
            for (int length3 = charArray.length; i4 < length3; i4++) {
                cArr4[i4] = (char) (cArr[charArray[length3 - 1 - i4] - padding] - i);
                int i6 = _dataHash + 67;
                _deferredInfo = i6 % 128;
            }
            return new String(cArr4);
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown as is through sneakyThrow, so callers see
            // the original exception type.
            throw sneakyThrow(t);
        }
    }

    /**
     * The runnable's actual work; it may throw any Exception, which run() routes to
     * onThrowableCaught.
     */
    public abstract void safeRun() throws Exception;

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
