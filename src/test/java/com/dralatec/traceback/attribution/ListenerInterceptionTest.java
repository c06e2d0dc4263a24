package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: a connector's replaceOnClickListener/replaceOnTouchListener on a real View, through AgentImpl's chains. */
@RunWith(RobolectricTestRunner.class)
public class ListenerInterceptionTest {

    private ConnectorFixture fixture;
    private ConnectorFixture.TestAdListener adListener;
    private final List<String> appCalls = new ArrayList<>();
    private final List<Thread> hookThreads = Collections.synchronizedList(new ArrayList<Thread>());

    @Before
    public void setUp() {
        fixture = new ConnectorFixture();
        ConnectorFixture.TestConnector connector = new ConnectorFixture.TestConnector(fixture.context, fixture.agent, "c");
        adListener = new ConnectorFixture.TestAdListener(connector);
    }

    @After
    public void tearDown() {
        adListener.unregisterFromAllEvents();
        fixture.tearDown();
    }

    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0);
    }

    @Test
    public void clickReachesTheAppListenerAndTheConnectorListenerOnTheConnectorThread() {
        Button button = new Button(fixture.context);
        button.setOnClickListener(v -> appCalls.add("click"));

        adListener.replaceOnClickListener(button, v -> hookThreads.add(Thread.currentThread()));
        button.performClick();
        fixture.idleConnector();

        assertEquals(Arrays.asList("click"), appCalls);
        assertEquals(Arrays.asList(fixture.connectorThread()), hookThreads);
    }

    @Test
    public void touchReachesBothListenersAndTheAppListenerDecidesWhetherItIsConsumed() {
        Button button = new Button(fixture.context);
        button.setOnTouchListener((v, e) -> {
            appCalls.add("touch " + e.getActionMasked());
            return true;
        });
        List<Integer> hookActions = Collections.synchronizedList(new ArrayList<Integer>());
        adListener.replaceOnTouchListener(button, (v, e) -> {
            hookThreads.add(Thread.currentThread());
            hookActions.add(e.getActionMasked());
            return false;
        });

        assertTrue(button.dispatchTouchEvent(down()));
        fixture.idleConnector();

        assertEquals(Arrays.asList("touch " + MotionEvent.ACTION_DOWN), appCalls);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN), hookActions);
        assertEquals(Arrays.asList(fixture.connectorThread()), hookThreads);
    }

    @Test
    public void aConnectorTouchListenerCannotConsumeTheTouch() {
        View view = new View(fixture.context);
        adListener.replaceOnTouchListener(view, (v, e) -> true);

        assertFalse(view.dispatchTouchEvent(down()));
    }

    @Test
    public void aSecondReplacementKeepsTheFirstAndTheAppListener() {
        Button button = new Button(fixture.context);
        button.setOnClickListener(v -> appCalls.add("app"));
        List<String> hooks = Collections.synchronizedList(new ArrayList<String>());

        adListener.replaceOnClickListener(button, v -> hooks.add("first"));
        adListener.replaceOnClickListener(button, v -> hooks.add("second"));
        button.performClick();
        fixture.idleConnector();

        assertEquals(Arrays.asList("app"), appCalls);
        assertEquals(Arrays.asList("second", "first"), hooks);
    }

    @Test
    public void aViewWithoutListenerStillReportsItsClicksToTheConnector() {
        View view = new View(fixture.context);

        adListener.replaceOnClickListener(view, v -> hookThreads.add(Thread.currentThread()));
        assertTrue(view.performClick());
        fixture.idleConnector();

        assertEquals(Arrays.asList(fixture.connectorThread()), hookThreads);
    }
}
