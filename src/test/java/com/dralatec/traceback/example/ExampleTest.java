package com.dralatec.traceback.example;

import static org.junit.Assert.assertFalse;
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
        // create() runs only onCreate; Robolectric keeps tasks posted to the paused main looper
        // queued until idle() is called.
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).create();
        // init, called from onCreate, posted the start to the main thread
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // the start runs here: whatever stops it must not reach the app
        shadowOf(Looper.getMainLooper()).idle();
        app.start().resume().visible();
        // This would be true had anything in the start called finish() on the activity.
        assertFalse(app.get().isFinishing());

        DralatecTracebackImpl library = DralatecTracebackImpl.getInstance();
        System.out.println("activity resumed: " + !app.get().isFinishing());
        System.out.println("event pipeline: " + library.getEventManager());
        System.out.println("remote values: " + library.getRemoteValueLoader());
        app.pause().stop().destroy();
    }
}
