/*
 * Checks the stored event queue, TraceEntry equality and string truncation, and the JsonHelper
 * rules for merging, copying, lists, patterns and key priority. Queue work runs on the EventSender
 * handler's looper and its results are posted to the main looper, so drain idles both in that
 * order before asserting. The JSON tests change the objects they pass in, then check them.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Events (stored queue, ordering entries) and the JSON rules that events, remote configuration and remote values rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPipelineRulesTest {

    /**
     * Worker looper first, then main, so results the worker posts to main are delivered in the
     * same drain.
     */
    private static void drain() {
        shadowOf(EventSender.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventQueueDropsASentItemAndLoadsAnEmptyStoreAsAnEmptyBatch() throws Exception {
        EventSender store = new EventSender(RuntimeEnvironment.getApplication(), "events-secret", "");
        // Items live in the store under keys made of the prefix and the envelope id, such as
        // "ev.id-1".
        ItemCache cache = new ItemCache("events", "ev.", store);
        store.putValue("ev.id-1", "{}");
        store.putValue("ev.id-2", "{}");

        // Only the key built from this envelope's id is removed; "ev.id-2" stays.
        cache.removeItem(new Envelope(new JSONObject(), true, "id-1"));
        drain();
        assertNull(store.getValue("ev.id-1"));
        assertEquals("{}", store.getValue("ev.id-2"));

        ItemCache empty = new ItemCache("empty", "none.", store);
        final List<List<Envelope>> batches = new ArrayList<List<Envelope>>();
        final List<Looper> loopers = new ArrayList<Looper>();
        // The callback does not run during the call; after drain it runs once on the main looper
        // with an empty batch, since no key has the prefix "none.".
        empty.loadItems(10, new ItemCache.ItemsCallback() {
            @Override
            public void onItems(List<Envelope> items) {
                batches.add(items);
                loopers.add(Looper.myLooper());
            }
        });
        assertTrue(batches.isEmpty());
        drain();
        assertEquals(1, batches.size());
        assertTrue(batches.get(0).isEmpty());
        assertSame(Looper.getMainLooper(), loopers.get(0));
    }

    @Test
    public void traceEntriesOfOneEnvelopeIdAreEqualWithEqualHashes() throws Exception {
        // Equality and hash rest on the envelope id alone; payloads and flags differ, yet the
        // first two are equal and the set keeps two entries.
        TraceEntry first = new TraceEntry(new Envelope(new JSONObject().put("n", 1), false, "same"));
        TraceEntry again = new TraceEntry(new Envelope(new JSONObject().put("n", 2), true, "same"));
        TraceEntry other = new TraceEntry(new Envelope(new JSONObject().put("n", 1), false, "other"));

        assertEquals(first, again);
        assertEquals(first.hashCode(), again.hashCode());
        assertNotEquals(first, other);
        Set<TraceEntry> set = new HashSet<TraceEntry>(Arrays.asList(first, again, other));
        assertEquals(2, set.size());
    }

    @Test
    public void truncationKeepsShortStringsAndDropsEmptyOnesAtEveryDepth() throws Exception {
        // With a limit of 10, "click" (5 characters) is kept, the number is left alone, and every
        // empty string is removed, inside nested objects and objects within arrays too.
        JSONObject payload = new JSONObject()
                .put("name", "click")
                .put("blank", "")
                .put("count", 3)
                .put("nested", new JSONObject().put("inner", "").put("keep", "ok"))
                .put("list", new JSONArray().put("a").put(new JSONObject().put("deep", "")));
        TraceEntry entry = new TraceEntry(new Envelope(payload, false, "id"));

        entry.truncateStrings(10);

        assertEquals("click", payload.getString("name"));
        assertFalse(payload.has("blank"));
        assertEquals(3, payload.getInt("count"));
        assertFalse(payload.getJSONObject("nested").has("inner"));
        assertEquals("ok", payload.getJSONObject("nested").getString("keep"));
        assertEquals("a", payload.getJSONArray("list").getString(0));
        assertFalse(payload.getJSONArray("list").getJSONObject(1).has("deep"));
    }

    @Test
    public void mergesOverwriteCopyAndStripTheMetadataKey() throws Exception {
        JSONObject dest = new JSONObject().put("a", 1).put("b", 1);
        JSONObject source = new JSONObject().put("b", 2).put("c", 3).put(StringDecoder.metadataKey, "m");

        // A null source returns the destination object itself, unchanged.
        assertSame(dest, JsonHelper.merge(dest, null));
        assertEquals(2, dest.length());

        // Source values overwrite ("b" becomes 2) and add ("c"), while the true flag strips the
        // metadata key; a plain merge keeps it.
        JsonHelper.mergeFiltered(dest, source, true);
        assertEquals(1, dest.getInt("a"));
        assertEquals(2, dest.getInt("b"));
        assertEquals(3, dest.getInt("c"));
        assertFalse(dest.has(StringDecoder.metadataKey));
        assertTrue(JsonHelper.merge(new JSONObject(), source).has(StringDecoder.metadataKey));

        JSONObject nested = new JSONObject().put("inner", new JSONObject().put("x", 1))
                .put(StringDecoder.metadataKey, "m");
        // The copy is deep: changing its inner object leaves the original at 1, and stripping
        // affects only the copy.
        JSONObject copy = JsonHelper.copyStripped(nested, true);
        copy.getJSONObject("inner").put("x", 2);
        assertEquals(1, nested.getJSONObject("inner").getInt("x"));
        assertTrue(nested.has(StringDecoder.metadataKey));
        assertFalse(copy.has(StringDecoder.metadataKey));
        // A null source gives an empty object, not null.
        assertEquals(0, JsonHelper.copy(null).length());
    }

    @Test
    public void jsonListsPatternsAndKeyPriority() throws Exception {
        JSONObject data = new JSONObject()
                .put("names", new JSONArray().put("x").put("y"))
                .put("notList", "z")
                .put("second", 1)
                .put("third", 1);
        List<String> fallback = Collections.singletonList("default");

        // When the value is missing or not an array, the very fallback instance is returned.
        assertEquals(Arrays.asList("x", "y"), JsonHelper.getStringList(data, "names", fallback));
        assertSame(fallback, JsonHelper.getStringList(data, "notList", fallback));
        assertSame(fallback, JsonHelper.getStringList(data, "missing", fallback));

        // Patterns must match the whole string: "xcom.ads.banner.exact" contains "exact" but
        // matches neither; a null pattern array or null input gives false.
        JSONArray patterns = new JSONArray().put("com\\.ads\\..*").put("exact");
        assertTrue(JsonHelper.matchesAny("com.ads.banner", patterns));
        assertFalse(JsonHelper.matchesAny("xcom.ads.banner.exact", patterns));
        assertFalse(JsonHelper.matchesAny("exact", null));
        assertFalse(JsonHelper.matchesAny(null, patterns));

        // Keys are tried in the array's order, so "third" wins over "second"; null when none
        // exists.
        JSONArray keys = new JSONArray().put("first").put("third").put("second");
        assertEquals("third", JsonHelper.firstExistingKey(data, keys));
        assertNull(JsonHelper.firstExistingKey(data, new JSONArray().put("none")));
    }
}
