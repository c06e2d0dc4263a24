/*
 * Checks CreativeInfoImpl's URL lists and JSON output. Each test fills a single kind of value, so
 * the JSON has one key, and onlyValue reads it without naming the key.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CreativeInfoImpl. Its JSON keys are hidden strings (StringDecoder, blank in this source), so each test
 * fills one kind of URL and reads the single value the JSON then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CreativeInfoImplTest {

    /**
     * Fails unless the object holds exactly one key, then returns that key's value.
     */
    private static Object onlyValue(JSONObject json) throws Exception {
        assertEquals(1, json.length());
        return json.get(json.keys().next());
    }

    @Test
    public void sourceUrlsAreKeptOnceInOrderWithoutBlanks() throws Exception {
        CreativeInfoImpl info = new CreativeInfoImpl();
        info.addSourceUrl("http://a");
        info.addSourceUrl("http://a");
        info.addSourceUrl("");
        info.addSourceUrlList(Arrays.asList("http://b", null, "http://a", ""));

        JSONArray urls = (JSONArray) onlyValue(info.toJSONObject());
        assertEquals("http://a", urls.getString(0));
        assertEquals("http://b", urls.getString(1));
        assertEquals(2, urls.length());
    }

    @Test
    public void aSingleDestinationUrlIsWrittenAsAString() throws Exception {
        CreativeInfoImpl info = new CreativeInfoImpl();
        // Two equal URLs collapse to one, which is written as a plain string, not as an array.
        info.addDestUrlList(Arrays.asList("http://d", "http://d"));

        assertEquals("http://d", onlyValue(info.toJSONObject()));
    }

    @Test
    public void anEmptyCreativeGivesAnEmptyJson() {
        CreativeInfoImpl info = new CreativeInfoImpl();
        // A null type and a null list add nothing, so no key is written.
        info.setCreativeType(null);
        info.addVideoUrlList(null);

        assertEquals(0, info.toJSONObject().length());
    }
}
