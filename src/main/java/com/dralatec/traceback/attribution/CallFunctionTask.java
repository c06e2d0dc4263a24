/*
 * Runs one named function call through the native bridge, or queues a bridge task first while its
 * context is not ready. The task keeps the context, bridge, callback, name and arguments it is
 * given. When ready, it resolves the callback against a name made of the context prefix, a decoded
 * segment and the requested name.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class CallFunctionTask extends SafeRunnable {

    private static int[] intTable = {};

    CallFunctionTask(JsContextImpl context,
                     NativeBridge bridge,
                     JsCallback callback,
                     String name,
                     Object[] args) {
        this.context = context;
        this.bridge = bridge;
        this.callback = callback;
        this.name = name;
        this.args = args;
    }

    final NativeBridge bridge;
    final JsContextImpl context;
    final JsCallback callback;
    final String name;
    final Object[] args;

    @Override
    public final void safeRun() {
        // The context's ready flag is read each time the task runs. Until it is set, the call is
        // not resolved, and this task is handed to a FunctionsBundleCallback instead.
        if (!context.ready) {
            bridge.execute(new NativeBridgeTask(
                    bridge,
                    context.functionName,
                    new FunctionsBundleCallback(this)));

        } else {
            bridge.resolve(
                    callback,
                    context.prefix + decodeInts(new int[]{168467150,413449216}, 1).intern() + name,
                    args);
        }
    }

    // Decodes a string from pairs of packed ints run through the block cipher.
    private static String decodeInts(int[] array, int length) {
        // Each pair of ints yields four chars, so the buffer is twice the input length; the
        // two-int input above gives four chars.
        char[] c = new char[4], result = new char[array.length << 1];
        // cryptBlock gets a copy, so any change it makes to the table stays out of the static
        // field.
        int[] table = intTable.clone();
        for (int i = 1 & 0; i < array.length; i += 2) {
            c[0] = (char) (array[i] >> 16);
            c[1] = (char) array[i];
            c[2] = (char) (array[i + 1] >> 16);
            c[3] = (char) array[i + 1];
            BlowfishCharCipher.cryptBlock(c, table, false);
            result[i << 1] = c[0];
            result[(i << 1) + 1] = c[1];
            // (i << 2) - (i << 1) + 2 equals 2i + 2, so for i = 2 the four chars land at indexes 4
            // to 7.
            result[(i << 2) - (i << 1) + 2] = c[2];
            result[(i << 1) + 3] = c[3];
        }
        // Only the first length chars are kept, so a length of 1 returns just the first decoded
        // char.
        return new String(result, 0, length);
    }
}
