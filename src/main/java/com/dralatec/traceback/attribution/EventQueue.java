package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue extends SettingsHolder {
    private final boolean enabled;
    private final double sampleRate;

    private List<EventCallback> pendingListeners;
    private List<EventCallback> urgentListeners;

    private SessionInfo sessionInfo;
    private SettingsParser settingsParser;
    private FlagSettings flagSettings;
    private boolean paused;
    private BaseEventBuilder eventBuilder;
    private boolean offlineMode;
    private TraceStore traceStore;
    private final int refreshMillis;
    private final int maxAgeMillis;
    private final int timeoutMillis;
    private final boolean legacyMode;
    private ServerConfig endpoints;

    EventSender eventSender;
    Handler handler;

    public EventQueue(Context context, TraceStore traceStore, ServerConfig endpoints, AppSettings appSettings, boolean offlineMode) {
        enabled = true;
        maxAgeMillis = (int) TimeUnit.HOURS.toMillis(24);
        timeoutMillis = (int) TimeUnit.SECONDS.toMillis(5);
        refreshMillis = (int) TimeUnit.HOURS.toMillis(12);
        sampleRate = 5.0D;
        legacyMode = false;
        this.eventSender = new EventSender(context, decodeString(0, 28, '\u1504').intern(), decodeString(28, 20, '\u3cde').intern());
        this.traceStore = traceStore;
        this.paused = false;
        this.offlineMode = offlineMode;
        this.endpoints = endpoints;
        this.eventBuilder = new BaseEventBuilder(context, appSettings);
        this.handler = new Handler(Looper.getMainLooper());
        this.initialize(this.loadStoredJson(), new RemoteSettings());
        this.pendingListeners = new ArrayList();
        this.urgentListeners = new ArrayList();
    }

    private synchronized void initialize(JSONObject json, RemoteSettings remote) {
        this.flagSettings = new FlagSettings(remote);
        this.settingsParser = new SettingsParser(remote);
        this.sessionInfo = new SessionInfo(remote);
        this.setJson(json);
        this.setSettings(remote);
    }

    public final boolean isOfflineMode() {
        return this.offlineMode;
    }

    public final synchronized FilterConfig createFilterConfig() {
        return new FilterConfig()
                .setNames(this.flagSettings.getSettings().getKeys())
                .setLimit(this.flagSettings.getSettings().getSampleRate())
                .setTags(this.flagSettings.getSettings().getItems())
                .setCount(this.flagSettings.getSettings().getBatchSize())
                .setEnabled(this.flagSettings.isTrackingAllowed())
                .setStrict(this.flagSettings.isSessionEnabled());
    }

    public final synchronized EventSettings getStats(boolean reset) {
        return this.settingsParser.buildSettings(reset);
    }

    public final synchronized SessionId getSessionId() {
        return this.sessionInfo.toRecord();
    }

    @Override
    public final synchronized void setJson(JSONObject json) {
        super.setJson(json);
        this.flagSettings.setJson(json);
        this.settingsParser.setJson(json);
        this.sessionInfo.setJson(json);
    }

    public final synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final synchronized boolean isPaused() {
        return this.paused;
    }

    public final void dispatch(RemoteValueLoader loader, final EventCallback callback) {
        this.getSettings().loadSettings(loader, new SafeRunnable() {
            @Override
            public final void safeRun() {
                callback.onReceived(EventQueue.this);
            }
        });
    }

    private JSONObject loadStoredJson() {
        String storedJson = this.eventSender.getValue(decodeString(48, 13, '\0').intern());
        if (storedJson != null) {
            try {
                return new JSONObject(storedJson);
            } catch (JSONException e) {
                return new JSONObject();
            }
        } else {
            return new JSONObject();
        }
    }

    public final void sendRequest() {
        this.setPaused(false);
        JSONObject events = new JSONObject();

        try {
            events = this.eventBuilder.buildEvent(new JSONObject(), this.traceStore.getStore().isConnected(), true, false);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(61, 19, '\u0556').intern(), decodeString(80, 25, '\0').intern(), e);
        }

        this.traceStore.post(this.endpoints.withPrefix(decodeString(105, 6, '\u1361').intern()), events, new SendCallback(this));
    }

    final synchronized void flushQueues() {
        if (this.handler != null) {
            final EventQueue queue = this;
            this.handler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    queue.setPaused(true);

                    EventCallback listener;
                    for (Iterator iterator = queue.pendingListeners.iterator(); iterator.hasNext(); listener.onReceived(queue)) {
                        listener = (EventCallback) iterator.next();
                    }

                    queue.pendingListeners.clear();
                    Iterator urgentIterator = queue.urgentListeners.iterator();

                    while (urgentIterator.hasNext()) {
                        EventCallback urgentListener = (EventCallback) urgentIterator.next();
                        urgentListener.onReceived(queue);
                    }

                }
            });
        }

    }

    public final synchronized void addListener(final EventCallback listener, final boolean urgent) {
        if (this.handler != null) {
            this.handler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    if (urgent) {
                        EventQueue.this.urgentListeners.add(listener);
                    }

                    if (EventQueue.this.isPaused()) {
                        listener.onReceived(EventQueue.this);
                    } else if (!urgent) {
                        EventQueue.this.pendingListeners.add(listener);
                    }

                }
            });
        }

    }

    public final boolean isEnabled() {
        return this.getJson().optBoolean(decodeString(111, 3, '\u954a').intern(), false);
    }

    public final double getSampleRate() {
        return this.getJson().optDouble(decodeString(114, 3, '\u8b85').intern(), this.sampleRate);
    }

    public final boolean isReportingEnabled() {
        return this.getJson().optBoolean(decodeString(117, 3, '\u84ec').intern(), true);
    }

    public final int getMaxAge() {
        return this.getJson().optInt(decodeString(120, 3, '\ud2c9').intern(), this.maxAgeMillis);
    }

    public final int getTimeout() {
        return this.getJson().optInt(decodeString(123, 3, '\u0000').intern(), this.timeoutMillis);
    }

    public final int getRefreshInterval() {
        return this.getJson().optInt(decodeString(126, 3, '\u4a26').intern(), this.refreshMillis);
    }

    public static List<String> createEmptyList() {
        return new ArrayList<String>();
    }

    static String decodeString(int start, int length, char seed) {
        char[] out = new char[length];

        // XOR each char with its index-scaled mask and the seed
        for (int i = 0; i < length; i++) {
            char encoded = keyChars[start + i];
            char decoded = (char) (encoded ^ (i * keyMask) ^ seed);

            out[i] = decoded;
        }

        return new String(out);
    }

    private static char[] keyChars = new char[]{
    };
    private static long keyMask = -5728883383965229788L;
}
