/*
 * Checks the in-process bus: EventBroadcaster registers events and sends JSON payloads, and
 * BroadcastManager keeps receivers by IntentFilter and delivers later on the main looper. Recorder
 * keeps each delivered intent and the looper it came on, so delivery order and thread can both be
 * asserted. Sending only queues work, so each test idles the main looper before it asserts. Every
 * test unregisters the receivers and events it added, since BroadcastManager.getInstance is asked
 * for the manager in each test.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dralatec.traceback.LocalEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-process broadcast bus (EventBroadcaster over BroadcastManager). */
@RunWith(RobolectricTestRunner.class)
public class BroadcastBusTest {

    /** Keeps the intents it gets and the thread it got them on. */
    private static final class Recorder extends BroadcastReceiver {
        /**
         * Both lists gain one entry per delivery, so equal indexes belong to the same intent.
         */
        final List<Intent> intents = new ArrayList<Intent>();
        final List<Looper> loopers = new ArrayList<Looper>();

        @Override
        public void onReceive(Context context, Intent intent) {
            intents.add(intent);
            // Recording the looper shows which thread the delivery ran on.
            loopers.add(Looper.myLooper());
        }
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBroadcastSentByTheBroadcasterReachesTheReceiversOfItsEventOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalEvent localEvent = new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
            }
        };
        // Registering an event is expected to give the LocalEvent a BroadcastReceiver of its own.
        EventBroadcaster.registerEvent(context, "bus.test.shown", localEvent);
        assertNotNull(localEvent.getBroadcastReceiver());

        BroadcastManager bus = BroadcastManager.getInstance(context);
        Recorder sameEvent = new Recorder();
        Recorder otherEvent = new Recorder();
        // Two receivers on different actions show that a send reaches only matching filters.
        bus.registerReceiver(sameEvent, new IntentFilter("bus.test.shown"));
        bus.registerReceiver(otherEvent, new IntentFilter("bus.test.other"));

        EventBroadcaster.sendBroadcast(context, "bus.test.shown", new JSONObject().put("ad", "banner"));
        // delivery is later, on the main thread
        assertTrue(sameEvent.intents.isEmpty());
        idleMain();

        assertEquals(1, sameEvent.intents.size());
        Intent intent = sameEvent.intents.get(0);
        assertEquals("bus.test.shown", intent.getAction());
        // The payload travels as a JSON string extra under EXTRA_JSON and is parsed back here.
        assertEquals("banner", new JSONObject(intent.getStringExtra(StringDecoder.EXTRA_JSON)).getString("ad"));
        assertSame(Looper.getMainLooper(), sameEvent.loopers.get(0));
        assertTrue(otherEvent.intents.isEmpty());

        // Unregisters everything so later tests on the bus start without these receivers.
        EventBroadcaster.unregisterEvent(context, localEvent);
        bus.unregisterReceiver(sameEvent);
        bus.unregisterReceiver(otherEvent);
    }

    @Test
    public void unregisteredReceiversGetNothingAndAFailingReceiverDoesNotStopTheOthers() {
        BroadcastManager bus = BroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Registered before the recorder, so a throwing receiver comes first for the same action.
        BroadcastReceiver failing = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                throw new IllegalStateException("receiver failed");
            }
        };
        Recorder after = new Recorder();
        Recorder removed = new Recorder();
        bus.registerReceiver(failing, new IntentFilter("bus.test.fail"));
        bus.registerReceiver(after, new IntentFilter("bus.test.fail"));
        IntentFilter both = new IntentFilter("bus.test.fail");
        both.addAction("bus.test.second");
        // Unregistered before any send, so neither of its two actions may reach it.
        bus.registerReceiver(removed, both);
        bus.unregisterReceiver(removed);

        bus.sendBroadcast(new Intent("bus.test.fail"));
        bus.sendBroadcast(new Intent("bus.test.second"));
        idleMain();

        // One intent only: the second action is not in this receiver's filter.
        assertEquals(1, after.intents.size());
        assertTrue(removed.intents.isEmpty());

        // a receiver whose filter holds two actions gets both
        bus.registerReceiver(removed, both);
        bus.sendBroadcast(new Intent("bus.test.fail"));
        bus.sendBroadcast(new Intent("bus.test.second"));
        idleMain();
        // The actions in delivery order must match the order in which they were sent.
        List<String> actions = new ArrayList<String>();
        for (Intent intent : removed.intents) {
            actions.add(intent.getAction());
        }
        assertEquals(Arrays.asList("bus.test.fail", "bus.test.second"), actions);

        bus.unregisterReceiver(failing);
        bus.unregisterReceiver(after);
        bus.unregisterReceiver(removed);
    }

    /** A value sent with an event whose last receiver was unregistered is not kept, as no receiver will take it. */
    @Test
    public void valuesSentToAnEventWithNoReceiverLeftAreNotKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalEvent localEvent = new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
            }
        };
        EventBroadcaster.registerEvent(context, "bus.test.gone", localEvent);
        EventBroadcaster.unregisterEvent(context, localEvent);

        // Sends an extra value for an event with no receiver left.
        EventBroadcaster.sendBroadcast(context, "bus.test.gone", new JSONObject(), "value");

        // Reads the private static payloads map to check the value was not left behind.
        Field payloads = EventBroadcaster.class.getDeclaredField("payloads");
        payloads.setAccessible(true);
        assertFalse(((Map<?, ?>) payloads.get(null)).containsValue("value"));
    }
}
