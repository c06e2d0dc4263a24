/*
 * Receives a labelled map of results plus an optional identifier.
 */
package com.dralatec.traceback.attribution;

import java.util.Map;

public interface ResultCallback {
    void onResult(String exchangeLabel, Map<String, String> resultMap, String identifier);
}
