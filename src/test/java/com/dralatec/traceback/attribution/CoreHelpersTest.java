/*
 * Checks ErrorReporter's root-cause lookup, AdIds version comparison and ThreadHelper's
 * main-thread scheduling. The thread test uses the Robolectric main looper, so posted work runs
 * only when the test idles it, and delayed work only when its clock is moved on.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error reporting and the helpers the core rests on: AdIds, ThreadHelper. */
@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    @Test
    public void errorReportingFindsTheRootCause() {
        IOException root = new IOException("socket closed");
        Throwable wrapped = new RuntimeException("upload failed", new IllegalStateException("retry", root));
        // The root is the innermost cause; a throwable without a cause is its own root.
        assertSame(root, ErrorReporter.getRootCause(wrapped));
        assertSame(root, ErrorReporter.getRootCause(root));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, so 10 beats 9; "1.9.9" is lower than "2"; missing parts count
        // as zero ("1.0" equals "1"); a "-beta" suffix is ignored; null equals "0.0" and sits
        // below "7.3".
        assertTrue(AdIds.compareVersion("1.10", "1.9") > 0);
        assertTrue(AdIds.compareVersion("1.9.9", "2") < 0);
        assertEquals(0, AdIds.compareVersion("1.0", "1"));
        assertEquals(0, AdIds.compareVersion("2.0.1-beta", "2.0.1"));
        assertEquals(0, AdIds.compareVersion(null, "0.0"));
        assertTrue(AdIds.compareVersion("7.3", null) > 0);
    }

    @Test
    public void uiThreadHelpersRunInlineOnMainAndPostFromElsewhere() throws Exception {
        final List<String> order = new ArrayList<String>();
        // The test thread is the main thread, so the task runs at once, before the call returns.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                order.add("inline");
            }
        });
        assertEquals(Collections.singletonList("inline"), order);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        order.add(Looper.myLooper() == Looper.getMainLooper() ? "posted-on-main" : "wrong-thread");
                    }
                });
            }
        });
        worker.start();
        // join waits only for the post; the task itself waits for the main looper.
        worker.join(5000);
        ThreadHelper.postDelayedToMain(new SafeRunnable() {
            @Override
            public void safeRun() {
                order.add("delayed");
            }
        }, 1000L);
        // Only the inline entry so far: the posted and the delayed tasks still sit in the queue.
        assertEquals(1, order.size());

        // idle runs only what is due now; the delayed task waits for the one-second move below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("inline", "posted-on-main"), order);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("inline", "posted-on-main", "delayed"), order);
    }
}
