package com.dralatec.traceback.attribution;

/*
 * Holds the library's decoded string constants
 * (JSON keys, intent extras, preference names). The values are blank in
 * this source.
 */
public final class StringDecoder {
    // JSON helpers, event builder, ad ids
    public static final String metadataKey = "";
    /**
     * The section comments above each group name the class that uses it; the field names are the
     * only meaning these constants have in this class.
     */
    public static final String configValueKey = "";
    public static final String configExtraKey = "";
    public static final String eventValueKey = "";
    public static final String initialValueKey = "";
    public static final String eventTimeKey = "";
    public static final String adIdKey = "";
    public static final String adIdExtraKey = "";

    // in-process broadcasts
    public static final String EXTRA_JSON = "";
    public static final String EXTRA_VALUE_PREFIX = "";

    // web views and the JS bridge
    public static final String ATTACHED_KEY = "";
    public static final String EXCLUDED_KEY = "";
    public static final String URL_KEY = "";
    public static final String SOURCE_KEY = "";
    public static final String ORIGINAL_URL_KEY = "";
    public static final String RELOAD_KEY = "";
    public static final String CHROME_URL_KEY = "";
    public static final String CHROME_TYPE_KEY = "";
    public static final String CHROME_TYPE_VALUE = "";
    public static final String CHROME_EVENT_KEY = "";

    // creative info and ad event reports
    public static final String decodedString030 = "";
    public static final String decodedString031 = "";
    public static final String decodedString032 = "";
    public static final String decodedString033 = "";
    public static final String decodedString035 = "";
    public static final String decodedString037 = "";
    public static final String decodedString039 = "";
    public static final String decodedString041 = "";
    public static final String decodedString042 = "";
    public static final String decodedString043 = "";
    public static final String decodedString045 = "";
    public static final String decodedString056 = "";
    public static final String decodedString057 = "";
    public static final String decodedString066 = "";
    public static final String decodedStringPackage = "";

    // EventManager: fields of an event object, the stored event queue
    public static final String eventSourceKey = "";
    public static final String eventVerbKey = "";
    public static final String eventObjectKey = "";
    public static final String eventExtensionsKey = "";
    public static final String eventCacheName = "";
    public static final String eventCachePrefix = "";

    // BaseEventBuilder: common event fields
    public static final String appKeyKey = "";
    public static final String platformKey = "";
    public static final String deviceIdKey = "";
    public static final String osVersionKey = "";
    public static final String engineKey = "";
    public static final String countryKey = "";

    // AdIds: preferences, ad ids, store links
    public static final String prefsName = "";
    public static final String advertisingIdKey = "";
    public static final String trackingLimitedKey = "";
    public static final String storeScheme = "";
    public static final String storeHost = "";
    public static final String storePackageParam = "";
    /**
     * The Amazon counterparts of storeScheme, storeHost and storePackageParam, used for the other
     * store's links.
     */
    public static final String amazonScheme = "";
    public static final String amazonHost = "";
    public static final String amazonIdParam = "";

    // DeviceIdProvider: preference holding the generated id
    public static final String deviceIdPrefKey = "";

    // DralatecTracebackImpl: the user registration event and the events' upload path
    public static final String userIdKey = "";
    public static final String fromActivityKey = "";
    public static final String userEventName = "";
    public static final String eventsPath = "";

    // install attribution: the event names of the Kochava and Tenjin fetchers
    public static final String kochavaAttributionName = "";
    /**
     * TenjinReporter passes this as the name argument of ResultCallback.onResult.
     */
    public static final String tenjinAttributionName = "";

    // the Facebook connector's name and display name
    public static final String facebookConnectorName = "";
    public static final String facebookConnectorDisplayName = "";
}
