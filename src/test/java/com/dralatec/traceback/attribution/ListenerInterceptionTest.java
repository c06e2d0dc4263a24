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
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agent's replaceOnClickListener/replaceOnTouchListener on a real View, through its Chained*Listeners. */
@RunWith(RobolectricTestRunner.class)
public class ListenerInterceptionTest {

    private ConnectorFixture fixture;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        fixture = new ConnectorFixture();
    }

    @After
    public void tearDown() {
        fixture.tearDown();
    }

    /**
     * A fresh ACTION_DOWN at (1,1), delivered to the touch listener during dispatch.
     */
    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0);
    }

    /** A click listener that notes its name. */
    private View.OnClickListener clickNoting(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name);
            }
        };
    }

    /** A touch listener that notes its name with the action, and answers whether it consumes the touch. */
    private View.OnTouchListener touchNoting(final String name, final boolean consumes) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked drops the pointer index bits, so the note holds the plain
                // action.
                calls.add(name + " " + event.getActionMasked());
                return consumes;
            }
        };
    }

    @Test
    public void clickReachesTheHookThenTheAppListener() {
        Button button = new Button(fixture.context);
        button.setOnClickListener(clickNoting("app"));

        fixture.agent.replaceOnClickListener(button, clickNoting("hook"));
        button.performClick();

        // The hook runs first, and the app listener it replaced still runs after it.
        assertEquals(Arrays.asList("hook", "app"), calls);
    }

    @Test
    public void touchReachesBothListenersAndTheAppListenerDecidesWhetherItIsConsumed() {
        Button button = new Button(fixture.context);
        button.setOnTouchListener(touchNoting("app", true));
        fixture.agent.replaceOnTouchListener(button, touchNoting("hook", false));

        // The dispatch result is the app listener's true; the hook's false does not decide it.
        assertTrue(button.dispatchTouchEvent(down()));
        assertEquals(Arrays.asList("hook " + MotionEvent.ACTION_DOWN, "app " + MotionEvent.ACTION_DOWN), calls);
    }

    @Test
    public void aHookCannotConsumeTheTouch() {
        View view = new View(fixture.context);
        fixture.agent.replaceOnTouchListener(view, touchNoting("hook", true));

        // With no app listener, the hook's true is not passed on, and a plain View that is not
        // clickable does not consume the touch.
        assertFalse(view.dispatchTouchEvent(down()));
        assertEquals(Arrays.asList("hook " + MotionEvent.ACTION_DOWN), calls);
    }

    @Test
    public void aSecondReplacementKeepsTheFirstAndTheAppListener() {
        Button button = new Button(fixture.context);
        button.setOnClickListener(clickNoting("app"));

        fixture.agent.replaceOnClickListener(button, clickNoting("first"));
        // Each replacement wraps whatever listener is on the view at that moment, so the newest
        // hook runs first and the earlier ones stay in the chain.
        fixture.agent.replaceOnClickListener(button, clickNoting("second"));
        button.performClick();

        assertEquals(Arrays.asList("second", "first", "app"), calls);
    }

    @Test
    public void aViewWithoutListenerStillReportsItsClicksToTheHook() {
        View view = new View(fixture.context);

        fixture.agent.replaceOnClickListener(view, clickNoting("hook"));
        // performClick returns true because the hook now counts as a click listener, even though
        // the app set none.
        assertTrue(view.performClick());

        assertEquals(Arrays.asList("hook"), calls);
    }
}
