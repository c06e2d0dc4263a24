package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J7 (the connector side of loading and shutdown), J12 (lifecycle to a connector's LocalEvent) and J19
 * (MultiConnectorBase).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorLifecycleTest {

    private ConnectorFixture fixture;
    private final List<ConnectorFixture.TestAdListener> listeners = new ArrayList<>();

    @Before
    public void setUp() {
        fixture = new ConnectorFixture();
    }

    @After
    public void tearDown() {
        for (ConnectorFixture.TestAdListener listener : listeners) {
            listener.unregisterFromAllEvents();
        }
        fixture.tearDown();
    }

    private ConnectorFixture.TestConnector initializedConnector(String name) {
        ConnectorFixture.TestConnector connector = new ConnectorFixture.TestConnector(fixture.context, fixture.agent, name);
        connector.initialize();
        listeners.add(connector.adListener);
        return connector;
    }

    /** Records each event it gets with its arguments and the thread it ran on. */
    private final class RecordingEvent extends LocalEvent {
        final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

        @Override
        public void onEvent(JSONObject data, Object... args) {
            List<Object> call = new ArrayList<Object>(Arrays.asList(args));
            call.add(Thread.currentThread() == fixture.connectorThread() ? "connector" : "main");
            calls.add(call);
        }
    }

    @Test
    public void aConnectorGivesItsVersionInfoAndItsListenerIsBuiltAndWatchesTheLifecycle() {
        ConnectorFixture.TestConnector connector = initializedConnector("net");

        JSONObject info = ConnectorManager.buildConnectorInfo(connector);
        assertEquals("net-1.2", info.optString(ConnectorKeys.CONNECTOR_VERSION));
        assertEquals("net-3.4", info.optString(ConnectorKeys.SDK_VERSION));
        assertEquals(Arrays.asList("setupListeners", "register"), connector.adListener.calls);
        assertTrue(ActivityTracker.getInstance().getListeners().contains(connector.adListener));
    }

    @Test
    public void lifecycleCallbacksReachTheConnectorLocalEvents() {
        ConnectorFixture.TestAdListener adListener = initializedConnector("c").adListener;
        RecordingEvent onMain = new RecordingEvent();
        RecordingEvent onConnector = new RecordingEvent();
        adListener.registerForEventOnMainThread(LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, onMain);
        adListener.registerForEvent(LocalEventConsts.EVENT_APP_TO_BACKGROUND, onConnector);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bundle state = new Bundle();

        // What ActivityTracker's loop over its listeners does once it gets past its log line.
        adListener.onActivitySaveInstanceState(activity, state);
        adListener.onAppSentToBackground(activity);
        adListener.onActivityResumed(activity);
        fixture.idleConnector();

        assertEquals(Arrays.asList(Arrays.<Object>asList(activity, state, "main")), onMain.calls);
        assertEquals(Arrays.asList(Arrays.<Object>asList(activity, null, "connector")), onConnector.calls);
    }

    @Test
    public void shutdownDestroysTheListenersAndDetachesThemFromTheLifecycle() {
        ConnectorFixture.TestConnector connector = initializedConnector("c");
        ConnectorFixture.TestAdListener adListener = connector.adListener;
        RecordingEvent event = new RecordingEvent();
        adListener.registerForEventOnMainThread(LocalEventConsts.EVENT_ACTIVITY_RESUMED, event);

        connector.shutdown();
        adListener.onActivityResumed(Robolectric.buildActivity(Activity.class).get());

        assertEquals(Arrays.asList("setupListeners", "register", "destroy"), adListener.calls);
        assertFalse(ActivityTracker.getInstance().getListeners().contains(adListener));
        assertTrue(event.calls.isEmpty());
    }

    private static final class TestMultiConnector extends MultiConnectorBase {
        TestMultiConnector(Context context, IAgent agent) {
            super(context, agent);
        }
    }

    @Test
    public void aMultiConnectorDrivesItsConnectorsAndAnswersForTheFirst() {
        TestMultiConnector multi = new TestMultiConnector(fixture.context, fixture.agent);
        ConnectorFixture.TestConnector first = new ConnectorFixture.TestConnector(fixture.context, fixture.agent, "a");
        ConnectorFixture.TestConnector second = new ConnectorFixture.TestConnector(fixture.context, fixture.agent, "b");
        multi.addConnector(first);
        multi.addConnector(second);

        multi.initialize();
        listeners.add(first.adListener);
        listeners.add(second.adListener);
        assertEquals("a", multi.getConnectorName());
        assertEquals("a display", multi.getConnectorDisplayName());
        assertEquals("a-3.4", multi.getSdkVersion());
        assertEquals("a-9.0", multi.getMaxSdkVersion());

        // SessionId's constructor decodes a blank table (SessionId.java:10), so no session can be handed on.
        multi.setConfig(null);
        multi.shutdown();

        for (ConnectorFixture.TestConnector connector : Arrays.asList(first, second)) {
            assertEquals(Arrays.asList("initialize", "setConfig", "shutdown"), connector.calls);
            assertEquals(Arrays.asList("setupListeners", "register", "destroy"), connector.adListener.calls);
        }
    }
}
