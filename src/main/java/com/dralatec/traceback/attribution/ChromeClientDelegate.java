/*
 * Forwards WebView browser-chrome callbacks to two clients in turn: a primary client that is told
 * first, then either a wrapped client or the platform's default behaviour. Each override calls
 * primaryClient inside a try block, hands any Exception it throws to ErrorReporter.logError along
 * with two strings rebuilt by decodeString, and then carries on, so a failing primary client does
 * not stop the event from reaching the second target. Only the second target's return value goes
 * back to WebView; anything primaryClient returns is dropped. The static table and key are set
 * once when the class loads and are read by decodeString whenever an error is logged.
 */
package com.dralatec.traceback.attribution;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

import java.nio.ByteBuffer;

/**
 * The class and its overrides are final, so no subclass can change the two-step dispatch in each
 * callback. The wrapper interface lets other code reach the second client through
 * getWrappedWebChromeClient.
 */
public final class ChromeClientDelegate extends WebChromeClient implements WebChromeClientWrapper {/* CSOFF: HiddenField|DesignForExtension */
    /**
     * Packed characters read by decodeString. The static block fills this once and nothing here
     * writes it again, so every instance shares it. Each offset plus length used by the callbacks
     * stays within its 1013 slots; the highest, 975 + 38, lands exactly on 1013.
     */
    private static char[] stringTable;
    /**
     * Multiplied by each character's position in decodeString, so every position is combined with
     * a different value. At position zero the product is zero and the key has no effect.
     */
    private static long stringKey;
    /**
     * May be null. Each callback checks it and falls back to the WebChromeClient base
     * implementation when it is absent, and whichever of the two runs supplies the callback's
     * return value.
     */
    private WebChromeClient wrappedClient;
    /**
     * Receives every callback first, but its return values are ignored and its Exceptions are
     * caught and logged rather than propagated. Nothing here checks it for null; if it is null,
     * each call throws NullPointerException, which the catch blocks handle like any other
     * Exception.
     */
    private WebChromeClient primaryClient;

    static {
        try {
            // Sized to match the read below. asCharBuffer reads each pair of bytes as one
            // big-endian char, the default ByteBuffer order, to fill the array.
            char[] chars = new char[1013];
            // ISO-8859-1 turns each source character into exactly one byte before those bytes are
            // paired into chars.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1013);
            stringTable = chars;
            stringKey = 2515400272309054476L;
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through rethrow, which lets a
            // checked Throwable leave a static initializer. The class then fails to load and
            // stringTable stays unset.
            throw rethrow(thrown);
        }
    }

    /**
     * Stores both clients as given, with no null checks. The argument order matters: the first is
     * the one returned by getWrappedWebChromeClient and used for results, while the second is only
     * notified.
     */
    public ChromeClientDelegate(WebChromeClient wrappedClient, WebChromeClient primaryClient) {
        this.wrappedClient = wrappedClient;
        this.primaryClient = primaryClient;
    }

    /**
     * Returns the second-step client, which may be null, not primaryClient.
     */
    @Override
    public final WebChromeClient getWrappedWebChromeClient() {
        return wrappedClient;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The pattern shared by every callback starts here: primaryClient is notified before the
        // second target, so it sees each event first.
        try {
            primaryClient.onProgressChanged(view, newProgress);
        } catch (Exception e) {
            // The first string, from table range 0 to 31, is the same in every callback. The
            // second range differs per callback, except for overloads that share one. The trailing
            // false is passed unchanged in every call. intern returns the pooled copy, but
            // decodeString still builds a new array each time an error is logged.
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(31, 38, '\0').intern(),
                    e, false);
        }

        // Exactly one second-step target runs: when present, the wrapped client replaces the base
        // implementation rather than adding to it.
        if (wrappedClient != null) {
            wrappedClient.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        try {
            primaryClient.onReceivedTitle(view, title);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(69, 36, '\u79f5').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            // The same Bitmap reference is given to both clients.
            primaryClient.onReceivedIcon(view, icon);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(105, 35, '\u209a').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        try {
            primaryClient.onReceivedTouchIconUrl(view, url, precomposed);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(140, 43, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            primaryClient.onShowCustomView(view, callback);
        } catch (Exception e) {
            // Both onShowCustomView overloads log with the same range, 183 to 220, so their log
            // entries are identical.
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(183, 37, '\uf950').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Deprecated
    @Override
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        try {
            primaryClient.onShowCustomView(view, requestedOrientation, callback);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(183, 37, '\uf950').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        try {
            primaryClient.onHideCustomView();
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(220, 37, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, 
            Message resultMsg) {
        // Each branch below assigns this, so it needs no initial value.
        boolean result;

        try {
            // The primary client's boolean is discarded. Whether WebView treats the window request
            // as handled depends only on the wrapped client or the base method, and resultMsg is
            // handed to both clients.
            primaryClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(257, 35, '\u1d75').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            result = wrappedClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        } else {
            result = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return result;
    }

    @Override
    public final void onRequestFocus(WebView view) {
        try {
            primaryClient.onRequestFocus(view);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(292, 35, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public final void onCloseWindow(WebView view) {
        try {
            primaryClient.onCloseWindow(view);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(327, 34, '\uf8cf').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onCloseWindow(view);
        } else {
            super.onCloseWindow(view);
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, 
            String message, JsResult result) {
        boolean returnVal;

        try {
            // The same JsResult object reaches both primaryClient and the second target, and only
            // the second target's answer is returned to WebView.
            primaryClient.onJsAlert(view, url, message, result);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(361, 30, '\u6f6d').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnVal = wrappedClient.onJsAlert(view, url, message, result);
        } else {
            returnVal = super.onJsAlert(view, url, message, result);
        }
        return returnVal;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, 
            String message, JsResult result) {
        boolean returnVal;

        try {
            primaryClient.onJsConfirm(view, url, message, result);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(391, 32, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnVal = wrappedClient.onJsConfirm(view, url, message, result);
        } else {
            returnVal = super.onJsConfirm(view, url, message, result);
        }
        return returnVal;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, 
            String message, String defaultValue, JsPromptResult result) {
        boolean returnVal;

        try {
            // defaultValue and the JsPromptResult pass through unchanged to both clients.
            primaryClient.onJsPrompt(view, url, message, defaultValue, result);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(423, 31, '\u7952').intern(),
                    e, false);
        }
        
        if (wrappedClient != null) {
            returnVal = wrappedClient.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            returnVal = super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return returnVal;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, 
            String message, JsResult result) {
        boolean returnVal;

        try {
            primaryClient.onJsBeforeUnload(view, url, message, result);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(454, 37, '\u9132').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            // Only this result decides what WebView receives for the unload prompt; the primary
            // client's answer above is dropped.
            returnVal = wrappedClient.onJsBeforeUnload(view, url, message, result);
        } else {
            returnVal =  super.onJsBeforeUnload(view, url, message, result);
        }
        return returnVal;
    }

    @Deprecated
    @Override
    public final void onExceededDatabaseQuota(String url, 
            String databaseIdentifier, long currentQuota, 
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            // All three quota figures and the updater are passed through unchanged to both
            // clients.
            primaryClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, 
                    estimatedSize, totalUsedQuota, quotaUpdater);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(491, 44, '\u48c9').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onExceededDatabaseQuota(url, databaseIdentifier, 
                    currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, 
                    currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Deprecated
    @Override
    public final void onReachedMaxAppCacheSize(long requiredStorage, 
            long quota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            primaryClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(535, 45, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, 
            GeolocationPermissions.Callback callback) {
        try {
            // The same Callback object is given to both clients.
            primaryClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(580, 55, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        try {
            primaryClient.onGeolocationPermissionsHidePrompt();
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(635, 55, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        try {
            // One PermissionRequest object reaches both clients.
            primaryClient.onPermissionRequest(request);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(690, 40, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        try {
            primaryClient.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(730, 48, '\u8e74').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    @Deprecated
    @Override
    public final boolean onJsTimeout() {
        boolean returnVal;

        try {
            // The boolean from the primary client is discarded; only the second target's value is
            // returned.
            primaryClient.onJsTimeout();
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(778, 32, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnVal = wrappedClient.onJsTimeout();
        } else {
            returnVal = super.onJsTimeout();
        }
        return returnVal;
    }

    @Deprecated
    @Override
    public final void onConsoleMessage(String message, int lineNumber, 
            String sourceID) {
        try {
            // Both onConsoleMessage overloads log with the same range, 810 to 847.
            primaryClient.onConsoleMessage(message, lineNumber, sourceID);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(810, 37, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        boolean returnVal;

        try {
            primaryClient.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(810, 37, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnVal = wrappedClient.onConsoleMessage(consoleMessage);
        } else {
            returnVal = super.onConsoleMessage(consoleMessage);
        }
        return returnVal;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        Bitmap returnValue;

        try {
            // The Bitmap from primaryClient is thrown away, so this call only matters for its side
            // effects; the poster returned to WebView comes from the second target.
            primaryClient.getDefaultVideoPoster();
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(847, 42, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnValue = wrappedClient.getDefaultVideoPoster();
        } else {
            returnValue =  super.getDefaultVideoPoster();
        }
        return returnValue;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        View returnValue;

        try {
            // As with the poster, the View built by primaryClient is discarded and the second
            // target's View is returned.
            primaryClient.getVideoLoadingProgressView();
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(889, 48, '\u46c5').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnValue = wrappedClient.getVideoLoadingProgressView();
        } else {
            returnValue =  super.getVideoLoadingProgressView();
        }
        return returnValue;
    }

    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        try {
            // The same ValueCallback is handed to both clients.
            primaryClient.getVisitedHistory(callback);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(937, 38, '\uf3cb').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            wrappedClient.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, 
            ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        boolean returnVal;

        try {
            // filePathCallback goes to both clients, and the primary client's boolean is ignored;
            // the return value comes only from the wrapped client or the base method.
            primaryClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(0, 31, '\0').intern(), decodeString(975, 38, '\0').intern(),
                    e, false);
        }

        if (wrappedClient != null) {
            returnVal = wrappedClient.onShowFileChooser(webView, 
                    filePathCallback, fileChooserParams); 
        } else {
            returnVal = super.onShowFileChooser(webView, 
                    filePathCallback, fileChooserParams); 
        }
        return returnVal;
    }/* CSON: HiddenField|DesignForExtension */

    // Decodes a string from the packed character table using a position-dependent XOR.
    private static String decodeString(int offset, int length, char mask) {
        // Multiplication binds tighter than XOR, so each char is the table entry XOR (index *
        // stringKey) XOR mask, computed in long arithmetic, where the product may wrap. The casts
        // keep only the low 16 bits. For example, at index 0 with mask '\0' the product is 0, so
        // the first char is the table entry unchanged. An offset plus length above 1013 throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ mask);
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler requires no throws
        // clause. At run time the cast is unchecked, so the original Throwable, checked or not, is
        // thrown as it is. The return type only lets callers write throw rethrow(...); the method
        // never returns normally.
        throw (T) thrown;
    }

}
