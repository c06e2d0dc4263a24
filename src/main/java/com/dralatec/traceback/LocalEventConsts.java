/*
 * String constants for connectors: local-event names for Activity lifecycle and app background or
 * foreground, and local-event names for ad-view callbacks. It also holds sendEvent types, event
 * keys, a web-chrome-client method name and remote-config section keys. Each literal equals its
 * constant's name in lower case, e.g. EVENT_APP_TO_BACKGROUND is "event_app_to_background". The
 * event types and several event keys are aliases of AdEventTypes and EventKeys values rather than
 * literals, so they follow those classes when they change.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.attribution.AdEventTypes;
import com.dralatec.traceback.attribution.EventKeys;

/** Names of local events, event types, event keys and remote-config keys used by connectors. */
public class LocalEventConsts {
    /* Lifecycle events dispatched to registered local events. */
    public static final String EVENT_ACTIVITY_CREATED = "event_activity_created";
    public static final String EVENT_ACTIVITY_STARTED = "event_activity_started";
    public static final String EVENT_ACTIVITY_RESUMED = "event_activity_resumed";
    public static final String EVENT_ACTIVITY_PAUSED = "event_activity_paused";
    public static final String EVENT_ACTIVITY_STOPPED = "event_activity_stopped";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "event_activity_save_instance_state";
    public static final String EVENT_ACTIVITY_DESTROYED = "event_activity_destroyed";
    public static final String EVENT_APP_TO_BACKGROUND = "event_app_to_background";
    public static final String EVENT_APP_TO_FOREGROUND = "event_app_to_foreground";

    /* Ad-view events dispatched to registered local events (prefix of the registration key). */
    public static final String EVENT_INTG_AD_CLICKED = "event_intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "event_intg_ad_closed";
    /**
     * "event_intg_ad_displayed" is itself a prefix of "event_intg_ad_displayed_extra". A prefix
     * match on the displayed event therefore also matches the extra event.
     */
    public static final String EVENT_INTG_AD_DISPLAYED = "event_intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "event_intg_ad_displayed_extra";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "event_intg_webview_attached";
    public static final String EVENT_CUSTOM = "event_custom";
    public static final String EVENT_WEB_CHROME_CLIENT = "event_web_chrome_client";

    /* Event types for sendEvent: each equals the AdEventTypes value that AbstractAdConnector.sendEvent tests. */
    public static final String EVENT_AD_DISPLAYED = AdEventTypes.AD_LOADED;
    public static final String EVENT_AD_CLICKED = AdEventTypes.AD_CLICK;
    public static final String EVENT_AD_CLOSED = AdEventTypes.AD_DISMISSED;
    public static final String EVENT_IMP_EXTRA = AdEventTypes.AD_DISPLAYED;
    public static final String EVENT_VIDEO_COMPLETED = AdEventTypes.AD_COMPLETED;
    public static final String EVENT_START_DISPLAY_TIMER = AdEventTypes.AD_RESTART_TIMER;
    /**
     * Activity resume and pause map to AD_STARTED and AD_FINISHED, not to lifecycle-named values.
     */
    public static final String EVENT_ACT_RESUMED = AdEventTypes.AD_STARTED;
    public static final String EVENT_ACT_PAUSED = AdEventTypes.AD_FINISHED;

    /* Event keys; those AdTracker reads equal its EventKeys. */
    public static final String EVENT_KEY_INTEGRATION = "event_key_integration";
    public static final String EVENT_KEY_IV = "event_key_iv";
    public static final String EVENT_KEY_SIV = "event_key_siv";
    public static final String EVENT_KEY_AD_HASH = "event_key_ad_hash";
    /**
     * Only the keys assigned from EventKeys share values with that class. The rest are literals
     * prefixed with event_key_, so changing an EventKeys value moves these aliases but not the
     * literals.
     */
    public static final String EVENT_KEY_AD_TYPE = EventKeys.AD_TYPE;
    public static final String EVENT_KEY_AD_PACKAGE = "event_key_ad_package";
    public static final String EVENT_KEY_ADVERTISER_ID = EventKeys.ADVERTISER_ID;
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = EventKeys.ADVERTISER_ID_TYPE;
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "event_key_advertiser_id_source";
    public static final String EVENT_KEY_CLICK_SOURCE = "event_key_click_source";
    public static final String EVENT_KEY_CLICK_URL = "event_key_click_url";
    /**
     * The destination URL aliases EventKeys.DESTINATION, whereas the click and final URLs below
     * use literals of their own.
     */
    public static final String EVENT_KEY_DESTINATION_URL = EventKeys.DESTINATION;
    public static final String EVENT_KEY_FINAL_URL = "event_key_final_url";
    public static final String EVENT_KEY_TIMESTAMP = EventKeys.TIMESTAMP;
    public static final String EVENT_KEY_WCC_MESSAGE = "event_key_wcc_message";
    public static final String EVENT_KEY_WCC_METHOD_NAME = "event_key_wcc_method_name";
    public static final String EVENT_KEY_WCC_PARAMS = "event_key_wcc_params";

    /* Web-chrome-client method names. */
    public static final String WCC_METHOD_ON_JS_PROMPT = "wcc_method_on_js_prompt";

    /* Keys of the connector's remote config. */
    public static final String REMOTE_CONF_REGEX_KEY = "remote_conf_regex_key";
    /**
     * Remote-config section keys, which follow the same lower-case naming as the other literals.
     */
    public static final String REMOTE_CONF_QUERY_PARAMS_KEY = "remote_conf_query_params_key";
    public static final String REMOTE_CONF_KEY_KEYS = "remote_conf_key_keys";
}
