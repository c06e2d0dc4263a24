package com.dralatec.traceback;

import org.json.JSONObject;

/** Supplies extra data to merge into an event before it is sent, or null. */
public interface ConnectorEventExpander {
    /**
     * eventName names the event, and event is the payload about to be sent.
     */
    JSONObject getDataToExpand(String eventName, JSONObject event);
}
