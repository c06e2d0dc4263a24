package com.dralatec.traceback.attribution;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A connector and its ad listener written the way an integration writes them (cf. ChartboostConnector and
 * ChartboostAdListener), over the real AgentImpl that ConnectorManager gives every connector.
 *
 * The one detour: AbstractAdConnector's constructor asks the agent for its AdTracker, and AdTracker's class
 * initialiser stops at its blank table (AdTracker.java:719 -> :762). So the connector sees the AgentImpl through
 * a pass-through view that answers getAdEventSender() with null; every other agent call is the AgentImpl's own.
 */
public final class ConnectorFixture {

    final Context context = RuntimeEnvironment.getApplication();
    final AgentImpl agentImpl = new AgentImpl(context, null, null, null);
    final IAgent agent = withoutAdTracker(agentImpl);

    /** The pass-through view of a real agent that answers getAdEventSender() with null. */
    public static IAgent withoutAdTracker(AgentImpl agentImpl) {
        return (IAgent) Proxy.newProxyInstance(IAgent.class.getClassLoader(), new Class[] {IAgent.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getAdEventSender")) {
                        return null;
                    }
                    try {
                        return method.invoke(agentImpl, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    Looper connectorLooper() {
        return agentImpl.getConnectorHandler().getLooper();
    }

    Thread connectorThread() {
        return connectorLooper().getThread();
    }

    void idleConnector() {
        shadowOf(connectorLooper()).idle();
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tearDown() {
        agentImpl.shutdown();
    }

    /** A connector as an integration writes it; initialize() adds its ad listener, like ChartboostConnector. */
    static class TestConnector extends DralatecConnector {
        final String name;
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final JSONObject config = new JSONObject();
        TestAdListener adListener;

        TestConnector(Context context, IAgent agent, String name) {
            super(context, agent);
            this.name = name;
        }

        @Override
        public void initialize() {
            calls.add("initialize");
            adListener = new TestAdListener(this);
            addAdListener(adListener);
        }

        @Override
        public void setConfig(SessionId sessionId) {
            calls.add("setConfig");
            super.setConfig(sessionId);
        }

        @Override
        public void shutdown() {
            calls.add("shutdown");
            super.shutdown();
        }

        @Override
        public JSONObject getRemoteConfig() {
            return config;
        }

        @Override
        public String getConnectorName() {
            return name;
        }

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

    /** An ad listener as an integration writes it (cf. ChartboostAdListener). */
    static class TestAdListener extends ConnectorAdListener {
        // No initialiser: the base constructor calls setupListeners()/register() before subclass fields are set.
        List<String> calls;

        TestAdListener(DralatecConnector connector) {
            super(connector);
        }

        private void record(String call) {
            if (calls == null) {
                calls = Collections.synchronizedList(new ArrayList<String>());
            }
            calls.add(call);
        }

        @Override
        public void setupListeners() {
            record("setupListeners");
        }

        @Override
        public void register() {
            record("register");
        }

        @Override
        public void destroy() {
            record("destroy");
        }
    }
}
