package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local key-value store (EventSender over Keeva). */
@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    private EventSender store;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        store = new EventSender(context, "kv-test-secret", "");
    }

    // runs what the store's handler thread has queued, then what it handed to the main thread
    private static void drain() {
        shadowOf(EventSender.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void putGetRemoveCountAndQueryByPrefix() {
        // "other" is outside the "item." prefix and must not be counted or returned.
        store.putValue("item.a", "1");
        store.putValue("item.b", "2");
        store.putValue("item.c", "3");
        store.putValue("other", "x");

        assertEquals("2", store.getValue("item.b"));
        assertEquals(3, store.countEntries("item."));
        HashMap<String, String> items = store.queryEntries("item.");
        assertEquals(3, items.size());
        assertEquals("3", items.get("item.c"));
        // The limit caps the result at 2 of the 3 matches.
        assertEquals(2, store.queryEntriesLimit("item.", 2).size());

        store.removeValue("item.b");
        assertNull(store.getValue("item.b"));
        assertEquals(2, store.countEntries("item."));
    }

    @Test
    public void stalenessFollowsTheWriteTimeAndTheLimit() {
        // putTimestamped stores the value so that getValue reads it, and also stores the write
        // time that isStale checks.
        store.putTimestamped("fresh", "v");
        assertEquals("v", store.getValue("fresh"));
        assertFalse(store.isStale("fresh", 60_000L));
        // with a zero limit every stored key is stale
        assertTrue(store.isStale("fresh", 0L));

        // a plain put writes no time: the key stays stale
        store.putValue("plain", "v");
        assertTrue(store.isStale("plain", 60_000L));
        // A key that was never written also counts as stale.
        assertTrue(store.isStale("missing", 60_000L));
    }

    @Test
    public void asyncCallsRunInOrderAndAnswerOnTheMainThread() {
        final List<Object> answers = new ArrayList<Object>();
        final List<Looper> loopers = new ArrayList<Looper>();

        // All async calls run on one handler thread in the order given: the get sees "async.a"
        // before the later remove deletes it, so the query finds only "async.c".
        store.putValueAsync("async.a", "1");
        store.putValueAsync("async.c", "3");
        store.putTimestampedAsync("stamped", "2");
        store.getValueAsync("async.a", new EventSender.StringResultListener() {
            @Override
            public void onResult(String value) {
                answers.add(value);
                loopers.add(Looper.myLooper());
            }
        });
        store.isStaleAsync("stamped", 60_000L, new EventSender.BooleanResultListener() {
            @Override
            public void onResult(boolean stale) {
                answers.add(stale);
                loopers.add(Looper.myLooper());
            }
        });
        store.removeValueAsync("async.a");
        store.queryEntriesAsync("async.", new EventSender.MapResultListener() {
            @Override
            public void onResult(HashMap<String, String> map) {
                answers.add(map.keySet());
                loopers.add(Looper.myLooper());
            }
        });
        // nothing is answered before the handler thread has run
        assertTrue(answers.isEmpty());

        drain();

        assertEquals(3, answers.size());
        assertEquals("1", answers.get(0));
        // "stamped" was written just before the check, well inside 60 seconds, so it is not stale.
        assertEquals(Boolean.FALSE, answers.get(1));
        assertEquals(Collections.singleton("async.c"), answers.get(2));
        // Every listener answers on the main looper, not on the handler thread.
        for (Looper looper : loopers) {
            assertSame(Looper.getMainLooper(), looper);
        }
    }
}
