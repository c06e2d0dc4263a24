package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the event pipeline of the library.
 * <p>
 * An event is built by the {@link EventBuilder} (common fields, times, sequence, last touch),
 * handed to the event listeners, and kept in the {@link ItemCache} as an {@link Envelope}.
 * Once the stored events reach the batch size of the event settings, or the settings' timeout has
 * passed since an event was stored, a batch is loaded, ordered by {@link TraceEntry}, moved onto the
 * server's clock by the {@link TimestampSynchronizer}, wrapped by the builder and handed to the upload
 * callbacks. The events of a batch leave the store once a callback reports a successful upload.
 */
public final class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();

    /*
     * The format version written into each event; the time synchronizer takes events carrying it
     * as its own.
     */
    static final int EVENT_VERSION = 1;

    /**
     * Uploads a batch of events for the EventManager.
     */
    public interface UploadCallback {
        /**
         * @param batch the batch event to upload
         * @param result to be told the outcome of the upload: a 2xx response drops the batch's events
         *               from the store, anything else keeps them for the next batch
         */
        void onUpload(JSONObject batch, TaskCallback result);
    }

    private final EventBuilder builder;
    private final ItemCache cache;
    private final TimestampSynchronizer synchronizer;
    private final boolean hasActivity;
    private final Handler handler;

    /**
     * Both lists are read only through the snapshot getters below. A listener or callback added
     * while a loop runs is therefore not reached by that loop.
     */
    private final List<EventBuilder.EventListener> listeners = new ArrayList<EventBuilder.EventListener>();
    private final List<UploadCallback> callbacks = new ArrayList<UploadCallback>();
    private EventSettings settings;
    private boolean flushScheduled = false;
    private boolean uploading = false;

    /**
     * Listeners hear of each event before it is stored, so they are told even if saving fails. The
     * count check runs only after the save completes, so the new event is counted.
     */
    private final EventBuilder.EventListener storeListener = new EventBuilder.EventListener() {
        @Override
        public void onEventGenerated(JSONObject event) {
            for (EventBuilder.EventListener listener : getListeners()) {
                listener.onEventGenerated(event);
            }
            cache.saveItem(new Envelope(event), new SafeRunnable() {
                @Override
                public void safeRun() {
                    onEventStored();
                }
            });
        }
    };

    /**
     * The flag is cleared before flushing. An event stored during or after this flush can then
     * post a new timer instead of being ignored.
     */
    private final SafeRunnable scheduledFlush = new SafeRunnable() {
        @Override
        public void safeRun() {
            synchronized (EventManager.this) {
                flushScheduled = false;
            }
            flush();
        }
    };

    /**
     * @param context the application context
     * @param appSettings the app's settings (app key, platform)
     * @param config the library's constants; its key opens the event store
     * @param hasActivity whether the library was started with an activity: events then carry the
     *                    device details
     */
    public EventManager(Context context, AppSettings appSettings, ServerConfig config, boolean hasActivity) {
        this.builder = new EventBuilder(context, appSettings, EVENT_VERSION, appSettings.getAppKey());
        this.cache = new ItemCache(StringDecoder.eventCacheName, StringDecoder.eventCachePrefix,
                new EventSender(context, config.getKey(), ""));
        this.synchronizer = new TimestampSynchronizer(context, EVENT_VERSION);
        this.hasActivity = hasActivity;
        // Timed flushes run on the main thread, whatever thread stored the event.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Takes the event settings (batch size, timeout, blocked events, server times) of the remote
     * configuration.
     *
     * @param settings the event settings
     * @param flushNow whether to send the stored events right away
     */
    public void setSettings(EventSettings settings, boolean flushNow) {
        // Set under the lock, so onEventStored and flush, which read it under the same lock, see
        // the whole new object.
        synchronized (this) {
            this.settings = settings;
        }
        synchronizer.applyRecord(settings);
        // Without flushNow, stored events wait for the next stored event, which counts the store
        // again.
        if (flushNow) {
            flush();
        }
    }

    /**
     * @param listener told each event once it is built
     */
    public synchronized void addEventListener(EventBuilder.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * @param callback handed each batch of events to upload
     */
    public synchronized void addCallback(UploadCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Builds and stores an event.
     */
    public void queueEvent(String name, JSONObject data) {
        sendEvent(name, data, null);
    }

    /**
     * Builds and stores an event whose advertising ids come apart from its data.
     *
     * @param name the event name
     * @param data the event's fields
     * @param adIdData the advertising ids for the event (may be null)
     */
    public void sendEvent(String name, JSONObject data, JSONObject adIdData) {
        EventSettings current = getSettings();
        // Until settings arrive nothing is blocked. The check is an exact, case-sensitive match on
        // the name.
        if (current != null && current.getBlockedEvents().contains(name)) {
            return;
        }
        builder.sendEvent(name, data, adIdData, hasActivity, storeListener);
    }

    /**
     * Builds the data of a reported event: who reports it (source), what happened (verb), to what
     * (object) and its details (extensions), next to the given data.
     */
    public static JSONObject buildEventObject(String source, String verb, String object, String extensions, JSONObject data) {
        JSONObject event = JsonHelper.copy(data);
        try {
            event.put(StringDecoder.eventSourceKey, source);
            event.put(StringDecoder.eventVerbKey, verb);
            event.put(StringDecoder.eventObjectKey, object);
            event.put(StringDecoder.eventExtensionsKey, extensions);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage(), e);
        }
        return event;
    }

    private synchronized EventSettings getSettings() {
        return settings;
    }

    /**
     * Copy under the lock, so callers loop over it and call out without holding the lock.
     */
    private synchronized List<EventBuilder.EventListener> getListeners() {
        return new ArrayList<EventBuilder.EventListener>(listeners);
    }

    private synchronized List<UploadCallback> getCallbacks() {
        return new ArrayList<UploadCallback>(callbacks);
    }

    // a full batch is sent at once, a smaller one when the timeout has passed
    private void onEventStored() {
        cache.getCount(new ItemCache.CountCallback() {
            @Override
            public void onCount(int count) {
                EventSettings current = getSettings();
                // Without settings, nothing is flushed or scheduled. The events stay stored for a
                // later setSettings with flushNow, or for the next stored event.
                if (current == null) {
                    return;
                }
                // With maxEntries at 0 or below, every stored event starts a flush.
                if (count >= current.getMaxEntries()) {
                    flush();
                    return;
                }
                synchronized (EventManager.this) {
                    // Only one timer is pending at a time. The timeout therefore counts from the
                    // event that posted it, not from the latest one.
                    if (flushScheduled) {
                        return;
                    }
                    flushScheduled = true;
                }
                handler.postDelayed(scheduledFlush, current.getTimeoutMillis());
            }
        });
    }

    /**
     * Sends a batch of the stored events to the upload callbacks, unless one is on its way.
     */
    void flush() {
        final EventSettings current;
        synchronized (this) {
            current = settings;
            // Check and set happen under one lock, so of two concurrent calls only one loads a
            // batch. With no callbacks nothing is loaded and the events stay.
            if (current == null || callbacks.isEmpty() || uploading) {
                return;
            }
            uploading = true;
        }
        cache.loadItems(current.getMaxEntries(), new ItemCache.ItemsCallback() {
            @Override
            public void onItems(List<Envelope> items) {
                // An empty store must clear the flag here, as no upload will report back to clear
                // it.
                if (items.isEmpty()) {
                    setUploading(false);
                    return;
                }
                upload(items);
            }
        });
    }

    private synchronized void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    private void upload(final List<Envelope> items) {
        List<TraceEntry> entries = new ArrayList<TraceEntry>();
        for (Envelope item : items) {
            entries.add(new TraceEntry(item));
        }
        // Events go out in TraceEntry order and are moved onto the server clock in that order, one
        // after another.
        Collections.sort(entries);

        JSONArray events = new JSONArray();
        for (TraceEntry entry : entries) {
            synchronizer.adjustTimestamps(entry.getJson());
            events.put(entry.getJson());
        }

        // This one result object is shared by all callbacks. Each report clears the flag, and each
        // 2xx report removes the batch's items. If no callback ever reports, the flag stays set
        // and flush never loads another batch.
        final TaskCallback result = new TaskCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                int status = response.getStatus().getCode();
                // 200 through 299 inclusive. Any other status, like a failure, leaves the items
                // for the next batch.
                if (status >= 200 && status <= 299) {
                    for (Envelope item : items) {
                        cache.removeItem(item);
                    }
                }
                setUploading(false);
            }

            @Override
            public void onFailure(HttpResult response, String error) {
                LogUtils.LogError(TAG, error);
                setUploading(false);
            }
        };
        builder.sendEvents(events, hasActivity, new EventBuilder.EventListener() {
            @Override
            public void onEventGenerated(JSONObject batch) {
                for (UploadCallback callback : getCallbacks()) {
                    callback.onUpload(batch, result);
                }
            }
        });
    }
}
