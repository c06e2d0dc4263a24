/*
 * Declares the agent services a connector calls back into. They include the ad-event sender and
 * connector-thread Handler, and frame-listener registration. There are JSON copying and lookups
 * that take JSONArrays of keys, regexes or query names, and reflective field and object searches.
 * It also gives access to the current Activity, error reports tagged with an integration name, and
 * replacement of view and media-player listeners.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.attribution.AdTracker;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The agent services that connectors use: threads, ad events, JSON, reflection, errors, listener hooks. */
public interface IAgent {
    AdTracker getAdEventSender();

    Handler getConnectorHandler();

    void shutdown();

    void setupFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);

    JSONObject copyJSONObject(JSONObject json);

    /**
     * Overload of copyJSONObject with a flag; the one-argument form takes no choice about
     * metadata.
     */
    JSONObject copyJSONObject(JSONObject json, boolean stripMetadata);

    void copyJSONEntries(JSONObject destination, JSONObject source);

    String getFirstKey(JSONObject json, JSONArray keys);

    String getFirstRegexMatch(String input, JSONArray regexes);

    boolean matchesOne(String input, JSONArray regexes);

    String getFirstQueryParam(String url, JSONArray names);

    String getQueryParameter(String url, String name);

    <T> T getObject(Class typeClass, Object objectInstance, FieldDefinition fieldDefinition, T defaultValue)
            throws Exception;

    /**
     * The search starts at root and is bounded by maxDepth. It takes the getter that lists fields,
     * the checker that accepts a match, and a list of class-name prefixes.
     */
    ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter,
            List<String> classPrefixes, int maxDepth);

    Field[] getFields(Object object, boolean includeSuperclasses);

    Field getFirstFieldOfType(Object object, Class type);

    /**
     * Unlike the instance overload above, this one searches a class and also takes a modifier mask
     * and an index.
     */
    Field getFirstFieldOfType(Class owner, Class type, int modifiers, int index);

    Field getFirstFieldWithPrefix(Class owner, String prefix);

    String getFirstString(Object objectOrClass, String regex);

    String extractPackageNameFromString(String text);

    WebView getAdWebViewFromActivity(Activity activity, int id, String classPrefix);

    Activity getCurrentActivity();

    void sendErrorForIntegration(String tag, String message, String integration, Throwable error);

    /**
     * Same as the overload above, plus a JSONObject of extra data sent with the error.
     */
    void sendErrorForIntegration(String tag, String message, String integration, Throwable error, JSONObject data);

    /**
     * IConnectorAdListener declares this same set of replace hooks with matching parameter types,
     * one for each listener kind on a View or a MediaPlayer.
     */
    void replaceOnClickListener(View view, View.OnClickListener listener);

    void replaceOnTouchListener(View view, View.OnTouchListener listener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);
}
