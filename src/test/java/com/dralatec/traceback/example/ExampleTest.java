package com.dralatec.traceback.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.attribution.DralatecTracebackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the README's example with Robolectric as the host and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    @Test
    public void startsFromTheActivityWithoutDisturbingIt() {
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
        // the start posted by init runs here: whatever stops it must not reach the app
        shadowOf(Looper.getMainLooper()).idle();

        DralatecTracebackImpl library = DralatecTracebackImpl.getInstance();
        System.out.println("activity resumed: " + !app.get().isFinishing());
        System.out.println("event pipeline: " + library.getEventManager());
        System.out.println("remote values: " + library.getRemoteValueLoader());
        app.pause().stop().destroy();
    }
}
