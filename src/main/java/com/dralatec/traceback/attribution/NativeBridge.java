package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the utils script of a connector in a hidden WebView on the main thread and calls its
 * functions with {@code evaluateJavascript}. Tasks given to {@link #execute} run on that thread,
 * after the script has been loaded.
 */
public final class NativeBridge {

    /**
     * host, ready and pending are touched only from posts to the main looper and from WebView
     * callbacks, which is why they have no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private WebView host;
    private boolean ready;

    public NativeBridge(final Context context, final String script) {
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The WebView is created inside the posted runnable, so the constructor itself may
                // run on any thread.
                host = new WebView(context);
                host.getSettings().setJavaScriptEnabled(true);
                host.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // onPageFinished may fire more than once, and the flag limits the script
                        // load and the flush to the first time.
                        if (!ready) {
                            // The script is evaluated before ready is set and before the queued
                            // tasks run, so those tasks come after it.
                            view.evaluateJavascript(script, null);
                            ready = true;
                            for (Runnable task : pending) {
                                task.run();
                            }
                            // A task that calls execute from inside the loop gets posted rather
                            // than added here, so the list does not change while it is iterated.
                            pending.clear();
                        }
                    }
                });
                // An empty page with a null base URL is loaded only to trigger onPageFinished,
                // which loads the script.
                host.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }
        });
    }

    /** Runs the task on the host thread once the script is loaded. */
    void execute(final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Tasks posted before the page finishes wait in pending, and in both branches they
                // keep their posting order.
                if (ready) {
                    task.run();
                } else {
                    pending.add(task);
                }
            }
        });
    }

    /**
     * Calls {@code function(args...)} in the script (on the host thread) and gives the callback
     * the returned value as a string (JSON text unless it is a string), or the thrown error.
     */
    void resolve(JsCallback callback, String function, Object[] args) {
        // The args are written as a JSON array with the brackets cut off, e.g. [1,"a"] becomes
        // 1,"a". The function text is inserted as is.
        String list = new JSONArray(Arrays.asList(args)).toString();
        // The wrapper returns [true, value] on success and [false, message] when the call throws,
        // so errors come back as data.
        host.evaluateJavascript("(function(){try{return [true," + function + "("
                + list.substring(1, list.length() - 1) + ")];}catch(e){return [false,String(e)];}})()",
                new Delivery(callback));
    }

    /** Hands the outcome of one call to its callback; whatever the callback throws stays here. */
    private static final class Delivery extends SafeRunnable implements ValueCallback<String> {

        private final JsCallback callback;
        private String value;

        Delivery(JsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceiveValue(String value) {
            this.value = value;
            run();
        }

        @Override
        public void safeRun() {
            JSONArray outcome;
            try {
                outcome = new JSONArray(value);
            } catch (JSONException e) {
                // not evaluated (e.g. a syntax error): the WebView gives "null"
                callback.onError(value);
                return;
            }
            // A non-string result reaches onResult as its JSON text, and undefined arrives as JSON
            // null and becomes "null".
            Object result = outcome.opt(1);
            if (outcome.optBoolean(0)) {
                callback.onResult(result instanceof String ? (String) result : String.valueOf(result));
            } else {
                callback.onError(String.valueOf(result));
            }
        }
    }
}
