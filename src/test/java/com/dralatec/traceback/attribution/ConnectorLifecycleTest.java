/*
 * Checks that MultiConnectorBase passes initialize, setConfig and shutdown on to every added
 * connector, in that call order, and answers name and version queries from the first one added.
 * Each test gets a fresh ConnectorFixture with a real agent, which is shut down after the test.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dralatec.traceback.IAgent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MultiConnectorBase over connectors on the real agent. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorLifecycleTest {

    private ConnectorFixture fixture;

    @Before
    public void setUp() {
        fixture = new ConnectorFixture();
    }

    @After
    public void tearDown() {
        fixture.tearDown();
    }

    /**
     * Adds nothing, so all behaviour tested comes from MultiConnectorBase.
     */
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

        // Every answer carries the "a" prefix of the first connector; the second's "b" values are
        // never used.
        multi.initialize();
        assertEquals("a", multi.getConnectorName());
        assertEquals("a display", multi.getConnectorDisplayName());
        assertEquals("a-3.4", multi.getSdkVersion());
        assertEquals("a-9.0", multi.getMaxSdkVersion());

        // SessionId's constructor decodes a blank table (SessionId.java:10), so no session can be handed on.
        multi.setConfig(null);
        multi.shutdown();

        // Each connector must have seen the three calls once each, in that order.
        for (ConnectorFixture.TestConnector connector : Arrays.asList(first, second)) {
            assertEquals(Arrays.asList("initialize", "setConfig", "shutdown"), connector.calls);
        }
    }
}
