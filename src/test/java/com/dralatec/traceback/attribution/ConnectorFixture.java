package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A connector written the way an integration writes one (cf. ChartboostConnector), over the real AgentImpl that
 * ConnectorManager gives every connector. Its initialize() adds no ad listener: an ad listener's constructor
 * (AbstractAdConnector) asks the agent for its AdTracker, whose class initialiser stops at its blank table
 * (AdTracker.java:717 -> :760).
 */
public final class ConnectorFixture {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A real agent built from the context alone. tearDown shuts it down after each test.
     */
    final AgentImpl agent = new AgentImpl(context, null, null, null);

    void tearDown() {
        agent.shutdown();
    }

    /** A connector as an integration writes it, without ad listeners. */
    static class TestConnector extends DralatecConnector {
        final String name;
        /**
         * Synchronized, so calls are recorded whichever thread makes them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        TestConnector(Context context, IAgent agent, String name) {
            super(context, agent);
            this.name = name;
        }

        @Override
        public void initialize() {
            calls.add("initialize");
        }

        @Override
        public void setConfig(SessionId sessionId) {
            // Recorded before super runs, so the order of calls is kept even if super throws.
            calls.add("setConfig");
            super.setConfig(sessionId);
        }

        @Override
        public void shutdown() {
            calls.add("shutdown");
            super.shutdown();
        }

        @Override
        public String getConnectorName() {
            return name;
        }

        /**
         * Values are built from the name: connector "a" answers "a display", "a-3.4" and "a-9.0".
         * A test can tell from this which connector answered.
         */
        @Override
        public String getConnectorDisplayName() {
            return name + " display";
        }

        @Override
        public String getConnectorVersion() {
            return name + "-1.2";
        }

        @Override
        public String getSdkVersion() {
            return name + "-3.4";
        }

        @Override
        public String getMinSdkVersion() {
            return "1.0";
        }

        @Override
        public String getMaxSdkVersion() {
            return name + "-9.0";
        }

        @Override
        public String getMinAgentVersion() {
            return "0.1";
        }
    }
}
