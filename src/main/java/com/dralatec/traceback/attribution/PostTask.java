/*
 * Runs one store-backed operation off the UI thread and reports its outcome to a TaskCallback on
 * the UI thread. params[0] is the callback and params[1] the supplier that performs the operation.
 * While the store is not connected, nothing runs and the callback is not called yet: a one-shot
 * ReadyListener hands the same pair back to TraceStore.runTask once the store is ready.
 * decryptString rebuilds the message prefixes used in the log and failure text.
 */
package com.dralatec.traceback.attribution;

import android.os.AsyncTask;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class PostTask extends AsyncTask<Object, Object, Object> {
    final TraceStore traceStore;

    PostTask(TraceStore traceStore) {
        this.traceStore = traceStore;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        TaskCallback callback = (TaskCallback) params[0];
        TraceStore.ResultSupplier op = (TraceStore.ResultSupplier) params[1];
        // The listener removes itself before re-running, so each readiness signal schedules the
        // pair only once.
        if (!this.traceStore.store.isConnected()) {
            this.traceStore.store.addListener(new ReadyListener() {
                @Override
                public final void onReady() {
                    traceStore.store.removeListener(this);
                    traceStore.runTask(callback, op);
                }
            });
        } else {
            try {
                final HttpResult result = op.get();
                // A null result is reported as a failure. Because result is null here, the code
                // appended to the message is always -1.
                if (result == null) {
                    ThreadHelper.runOnUiThread(new SafeRunnable() {
                        @Override
                        public final void safeRun() throws Exception {
                            callback.onFailure(result, new StringBuilder().append(decryptString(0, 69, '\u18df').intern()).append(result != null ? result.getStatus().getCode() : -1).toString());
                        }

                        // Decodes an obfuscated string literal from the char table.
                        private static String decryptString(int offset, int len, char key) {
                            char[] chars = new char[len];
                            for (int i = 0; i < len; i++) {
                                // Each char is the table char XOR (i * mask) XOR key, cut to 16
                                // bits. At i = 0 the mask term is zero, so the first char is the
                                // table char XOR key.
                                chars[i] = (char) (int) (charBuf[offset + i] ^ i * mask ^ key);
                            }
                            return new String(chars);
                        }

                        static {
                            charBuf = new char[]{};
                            mask = 974039152108746374L;
                        }
                        private static char[] charBuf;
                        private static long mask;
                    });
                    return null;
                }
                // The response body is logged before success is posted, so a failure inside
                // extractBody ends in the catch and is reported as a failure.
                LogUtils.LogDebug(traceStore.TAG, new StringBuilder().append(decryptString((byte) 0, 746964057, 2075396046, -5, (short) 0).intern()).append(HttpClient.extractBody(result)).toString());
                ThreadHelper.runOnUiThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() throws Exception {
                        callback.onSuccess(result);
                    }
                });
            } catch (final Exception e) {
                // Any exception thrown by the supplier or the logging becomes onFailure with no
                // result and the exception's localized message after a decoded prefix.
                ThreadHelper.runOnUiThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() throws Exception {
                        callback.onFailure(null, new StringBuilder().append(decryptString((byte) 0, 746964103, 2075396060, -5, (short) 0).intern()).append(e.getLocalizedMessage()).toString());
                    }
                });
            }
        }
        return null;
    }

    // Decodes an obfuscated string literal; the length may come from the data table.
    private static String decryptString(byte key, int offset, int shift, int len, short opIndex) {
        StringBuilder builder = new StringBuilder();
        // The parameter shift shadows the static field, so the static is written as
        // PostTask.shift. A len of -5 plus 4 gives -1, and the count is then read from the table.
        int count = len + PostTask.shift;
        boolean fromTable = count == -1;
        if (fromTable) {
            if (PostTask.byteData != null) {
                count = (byte) (PostTask.byteData[PostTask.offset + offset] + PostTask.shift);
            } else {
                count = (short) (PostTask.shortData[PostTask.offset + offset] + PostTask.shift);
            }
        }
        if (count > 0) {
            // PostTask.offset cancels the large offset argument. For offset 746964057, a stored
            // count byte of 3 gives count 7 and index 0 + 5 + 1 = 6, then chars are read from
            // slots 6 down to 1.
            int index = PostTask.offset + (offset + count - 2) + (fromTable ? 1 : 0);
            // The first char comes only from keyA plus the shift argument, not from the table.
            char c = (char) (PostTask.keyA + shift);
            builder.append(c);
            for (int i = 1; i < count; i++) {
                if (PostTask.byteData != null) {
                    c += (byte) (PostTask.byteData[index] + opIndex) ^ key;
                } else {
                    c += (short) (PostTask.shortData[index] + opIndex) ^ key;
                }
                builder.append(c);
                index--;
            }
        }
        return builder.toString();
    }

    static {
        // byteData is set here and shortData is never assigned, so the byteData branches of
        // decryptString are the ones taken.
        byteData = new byte[]{};
        PostTask.keyA = -2075395975;
        PostTask.shift = 4;
        PostTask.offset = -746964057;
    }

    private static byte[] byteData;
    private static int keyA;
    private static int shift;

    private static short[] shortData;
    private static int offset;
}
