package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent implementation that ConnectorManager gives every connector: it owns the
 * connector thread and the AdTracker (its only creator), and serves the connectors' JSON, reflection, error and
 * listener-interception needs through the JsonHelper, FieldFinder, ObjectFieldFinder, ViewFinder,
 * ErrorReporter and Chained*Listener classes.
 */
public final class AgentImpl implements IAgent {

    private final Context context;
    private final EventManager eventManager;
    private final EventQueue config;
    private final HandlerThread connectorThread;
    private final Handler connectorHandler;
    private AdTracker adTracker;
    private final FieldFinder fieldFinder = new FieldFinder();
    private final ObjectFieldFinder objectFieldFinder = new ObjectFieldFinder();
    private final Set<FrameListener> frameListeners = new CopyOnWriteArraySet<FrameListener>();

    public AgentImpl(Context context, RemoteValueLoader remoteValueLoader, EventManager eventManager,
            EventQueue config) {
        this.context = context;
        this.eventManager = eventManager;
        this.config = config;
        // start() must come before getLooper(), which returns null for a thread that has not
        // started.
        this.connectorThread = new HandlerThread(AgentImpl.class.getName());
        this.connectorThread.start();
        this.connectorHandler = new Handler(connectorThread.getLooper());
    }

    /**
     * The JS context of a connector's utils script (DralatecConnector.loadUtilsJs): the script runs in a
     * NativeBridge, and {@code functionName} returns the bundle its functions are called through.
     */
    public static JsContext createJsContext(Context context, String script, String functionName) {
        return new JsContextImpl(new NativeBridge(context, script), functionName);
    }

    /* The AdTracker is made on first use, so the agent's other services do not depend on it. */
    @Override
    public synchronized AdTracker getAdEventSender() {
        if (adTracker == null) {
            adTracker = new AdTracker(context, connectorHandler, eventManager, config);
        }
        return adTracker;
    }

    @Override
    public Handler getConnectorHandler() {
        return connectorHandler;
    }

    /* Tasks already posted to the connector thread (the connectors' shutdown) still run. */
    @Override
    public void shutdown() {
        // After this, posts to connectorHandler are refused, including those from the AdTracker
        // that was built with it.
        connectorThread.quitSafely();
    }

    @Override
    public void setupFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    @Override
    public void removeFrameListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject json) {
        return JsonHelper.copy(json);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject json, boolean stripMetadata) {
        return JsonHelper.copyStripped(json, stripMetadata);
    }

    @Override
    public void copyJSONEntries(JSONObject destination, JSONObject source) {
        JsonHelper.merge(destination, source);
    }

    @Override
    public String getFirstKey(JSONObject json, JSONArray keys) {
        return JsonHelper.firstExistingKey(json, keys);
    }

    /* The first match of the first regex that matches the input (its first group, if it has one). */
    @Override
    public String getFirstRegexMatch(String input, JSONArray regexes) {
        if (input == null || regexes == null) {
            return null;
        }
        for (int i = 0; i < regexes.length(); i++) {
            // Patterns are compiled on every call, and a malformed one throws
            // PatternSyntaxException, which ends the search. Example: for input id=42, the regex
            // id=(\d+) gives 42, while id=\d+ gives id=42.
            Matcher matcher = Pattern.compile(regexes.optString(i)).matcher(input);
            if (matcher.find()) {
                return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
            }
        }
        return null;
    }

    @Override
    public boolean matchesOne(String input, JSONArray regexes) {
        return JsonHelper.matchesAny(input, regexes);
    }

    /* The value of the first of the named query parameters that the URL has. */
    @Override
    public String getFirstQueryParam(String url, JSONArray names) {
        if (url == null || names == null) {
            return null;
        }
        for (int i = 0; i < names.length(); i++) {
            String value = getQueryParameter(url, names.optString(i));
            // An empty value counts as absent, so the next name is tried.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String getQueryParameter(String url, String name) {
        // Uri.getQueryParameter throws UnsupportedOperationException for an opaque URI such as
        // mailto:x, and it returns the value decoded.
        return Uri.parse(url).getQueryParameter(name);
    }

    /* The value of the first field of typeClass that matches the definition, read from objectInstance (null for
       a static field), or defaultValue when it is null. */
    @Override
    public <T> T getObject(Class typeClass, Object objectInstance, FieldDefinition fieldDefinition, T defaultValue)
            throws Exception {
        // An instance field read with a null objectInstance throws NullPointerException. The cast
        // to T is unchecked, so a wrong type fails only where the caller uses the value.
        Object value = fieldFinder.findFieldByDefinition(typeClass, fieldDefinition).get(objectInstance);
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter,
            List<String> classPrefixes, int maxDepth) {
        return objectFieldFinder.findField(root, checker, getter, classPrefixes, maxDepth, false);
    }

    /* The fields of the object's class (and its superclasses), accessible. */
    @Override
    public Field[] getFields(Object object, boolean includeSuperclasses) {
        Field[] fields = FieldFinder.getAllFields(object.getClass(), includeSuperclasses, -1);
        for (Field field : fields) {
            // Every returned field is made accessible, including those the caller never reads.
            field.setAccessible(true);
        }
        return fields;
    }

    @Override
    public Field getFirstFieldOfType(Object object, Class type) {
        return findFieldOfType(object.getClass(), type, 0, 0);
    }

    @Override
    public Field getFirstFieldOfType(Class owner, Class type, int modifiers, int index) {
        return findFieldOfType(owner, type, index, modifiers);
    }

    /* The first field of the class (or its superclasses) whose type name starts with the prefix. */
    @Override
    public Field getFirstFieldWithPrefix(Class owner, String prefix) {
        for (Field field : FieldFinder.getAllFields(owner, true, -1)) {
            if (field.getType().getName().startsWith(prefix)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /* The first String field value matching the regex: the static fields of a Class, else the object's fields. */
    @Override
    public String getFirstString(Object objectOrClass, String regex) {
        boolean isClass = objectOrClass instanceof Class;
        Class owner = isClass ? (Class) objectOrClass : objectOrClass.getClass();
        for (Field field : FieldFinder.getAllFields(owner, true, -1)) {
            // Given a Class, only static fields are read, through a null receiver. Given an
            // object, only its instance fields are read.
            if (field.getType() != String.class || isClass != Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                String value = (String) field.get(isClass ? null : objectOrClass);
                // matches needs the whole value to match, so regex ab does not match abc.
                if (value != null && value.matches(regex)) {
                    return value;
                }
            } catch (IllegalAccessException e) {
                // an unreadable field is skipped
            }
        }
        return null;
    }

    @Override
    public String extractPackageNameFromString(String text) {
        return AdIds.resolvePackage(text);
    }

    /* The first WebView of the activity, under the view with that id (-1: anywhere) and of a class whose name
       starts with the prefix (null: any). */
    @Override
    public WebView getAdWebViewFromActivity(Activity activity, int id, String classPrefix) {
        if (activity == null) {
            return null;
        }
        List<WebView> webViews = new ArrayList<WebView>();
        ViewFinder.collectViews(activity, WebView.class, id, classPrefix, true, false, null, webViews);
        // If several WebViews qualify, the first one in collection order wins.
        return webViews.isEmpty() ? null : webViews.get(0);
    }

    @Override
    public Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable error) {
        ErrorReporter.logWithTrace(tag, message, integration, error);
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable error,
            JSONObject data) {
        ErrorReporter.logEvent(tag, message, integration, error, data);
    }

    /* Each replaceOn* call first gives the target's setter a probe: the place that then holds the probe tells which
       earlier value was the target's listener, and the chain is built over that listener. */
    @Override
    public void replaceOnClickListener(View view, View.OnClickListener listener) {
        // The slots must be read before the probe is set, since afterwards the target's own slot
        // holds the probe and no longer the earlier listener.
        List<Object[]> slots = readListenerSlots(view, View.OnClickListener.class);
        View.OnClickListener probe = new ChainedClickListener(null, listener);
        // Besides installing the probe, setOnClickListener also makes the view clickable.
        view.setOnClickListener(probe);
        View.OnClickListener original = (View.OnClickListener) previousListener(view, slots, probe);
        // If no slot turned out to hold the probe, original is null and the chain is built without
        // an earlier listener.
        view.setOnClickListener(new ChainedClickListener(original, listener));
    }

    @Override
    public void replaceOnTouchListener(View view, View.OnTouchListener listener) {
        List<Object[]> slots = readListenerSlots(view, View.OnTouchListener.class);
        View.OnTouchListener probe = new ChainedTouchListener(null, listener);
        view.setOnTouchListener(probe);
        View.OnTouchListener original = (View.OnTouchListener) previousListener(view, slots, probe);
        view.setOnTouchListener(new ChainedTouchListener(original, listener));
    }

    @Override
    public void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        // A view that is not a VideoView throws ClassCastException here.
        VideoView videoView = (VideoView) view;
        List<Object[]> slots = readListenerSlots(videoView, MediaPlayer.OnCompletionListener.class);
        MediaPlayer.OnCompletionListener probe = new ChainedCompletionListener(null, listener);
        videoView.setOnCompletionListener(probe);
        MediaPlayer.OnCompletionListener original =
                (MediaPlayer.OnCompletionListener) previousListener(videoView, slots, probe);
        videoView.setOnCompletionListener(new ChainedCompletionListener(original, listener));
    }

    @Override
    public void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        List<Object[]> slots = readListenerSlots(player, MediaPlayer.OnCompletionListener.class);
        MediaPlayer.OnCompletionListener probe = new ChainedCompletionListener(null, listener);
        player.setOnCompletionListener(probe);
        MediaPlayer.OnCompletionListener original =
                (MediaPlayer.OnCompletionListener) previousListener(player, slots, probe);
        player.setOnCompletionListener(new ChainedCompletionListener(original, listener));
    }

    @Override
    public void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        VideoView videoView = (VideoView) view;
        List<Object[]> slots = readListenerSlots(videoView, MediaPlayer.OnPreparedListener.class);
        MediaPlayer.OnPreparedListener probe = new ChainedPreparedListener(null, listener);
        videoView.setOnPreparedListener(probe);
        MediaPlayer.OnPreparedListener original =
                (MediaPlayer.OnPreparedListener) previousListener(videoView, slots, probe);
        videoView.setOnPreparedListener(new ChainedPreparedListener(original, listener));
    }

    /* The index-th field of the class (or its superclasses) of that type with those modifiers (accessible), or null. */
    private Field findFieldOfType(Class owner, Class type, int index, int modifiers) {
        try {
            return fieldFinder.findField(owner, type, index, false, modifiers, 0, true, -1);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /* The places, found by reflection, where the target may keep a listener of that exact type, each with its
       current value: {holder field or null, field, value}. They are the target's own fields (MediaPlayer, VideoView)
       and the fields of the nested holder objects it keeps (View keeps its listeners in one). */
    private static List<Object[]> readListenerSlots(Object target, Class listenerType) {
        List<Object[]> slots = new ArrayList<Object[]>();
        try {
            for (Field field : FieldFinder.getAllFields(target.getClass(), true, -1)) {
                Class fieldType = field.getType();
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Only exact type equality counts, so a field declared as a subtype or supertype
                // of the listener type is not a slot.
                if (fieldType == listenerType) {
                    field.setAccessible(true);
                    slots.add(new Object[] {null, field, field.get(target)});
                } else if (fieldType.getEnclosingClass() != null) {
                    for (Field inner : FieldFinder.getAllFields(fieldType, false, 0)) {
                        if (inner.getType() == listenerType && !Modifier.isStatic(inner.getModifiers())) {
                            field.setAccessible(true);
                            inner.setAccessible(true);
                            Object holder = field.get(target);
                            // The holder may still be null before the first setter call.
                            // previousListener reads the holder again after the probe is set, so a
                            // holder the setter creates is still found, with null as the earlier
                            // value.
                            slots.add(new Object[] {field, inner, holder != null ? inner.get(holder) : null});
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Fields were made accessible just before, so this should not occur. It is rethrown
            // unchecked instead of being swallowed.
            throw new IllegalStateException(e);
        }
        return slots;
    }

    /* The listener the target had before its setter was given the probe: the earlier value of the place that
       now holds the probe (null if there was none). */
    private static Object previousListener(Object target, List<Object[]> slots, Object probe) {
        try {
            for (Object[] slot : slots) {
                // The holder is read again here because the setter may have created or replaced it
                // since the slots were taken.
                Object owner = slot[0] == null ? target : ((Field) slot[0]).get(target);
                // Identity comparison: only the slot that holds this exact probe instance
                // identifies the target's listener.
                if (owner != null && ((Field) slot[1]).get(owner) == probe) {
                    return slot[2];
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
