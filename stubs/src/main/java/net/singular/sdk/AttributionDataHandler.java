// Stand-in for the Singular SDK's AttributionDataHandler interface (not served by any registry); plain, for the library's code to compile and run.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {

    void handle(JSONObject attributionData);
}
