package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;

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
import org.robolectric.RuntimeEnvironment;

/**
 * J6 (error reporting) and the helpers the core jobs rest on: AdIds, ThreadHelper,
 * PackageScanner, TouchTracker.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    @Test
    public void errorReportingFindsTheRootCauseAndNeverThrowsToItsCaller() {
        IOException root = new IOException("socket closed");
        Throwable wrapped = new RuntimeException("upload failed", new IllegalStateException("retry", root));
        assertSame(root, ErrorReporter.getRootCause(wrapped));
        assertSame(root, ErrorReporter.getRootCause(root));

        // the logging entry points are called from catch blocks: they must not throw
        ErrorReporter.setReporter(new EventTracker(null, null));
        ErrorReporter.logWithTrace("tag", "message", "extra", wrapped);
        ErrorReporter.setReporter(null);
        ErrorReporter.logWithTrace("tag", "message", "extra", wrapped);
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(AdIds.compareVersion("1.10", "1.9") > 0);
        assertTrue(AdIds.compareVersion("1.9.9", "2") < 0);
        assertEquals(0, AdIds.compareVersion("1.0", "1"));
        assertEquals(0, AdIds.compareVersion("2.0.1-beta", "2.0.1"));
        assertEquals(0, AdIds.compareVersion(null, "0.0"));
        assertTrue(AdIds.compareVersion("7.3", null) > 0);
    }

    @Test
    public void requestSignatureIsTheCrc32OfTheBody() {
        assertEquals("cbf43926", AdIds.sign("123456789"));
        assertEquals("0", AdIds.sign(""));
    }

    @Test
    public void domainOfWebLinksOnly() {
        assertEquals("ads.example.com", AdIds.resolveDomain("https://ads.example.com/click?id=1"));
        assertNull(AdIds.resolveDomain("market://details?id=com.example"));
        assertNull(AdIds.resolveDomain(null));
    }

    @Test
    public void executeTaskRunsInTheBackgroundAndDeliversOnTheMainThread() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        final List<String> threads = new ArrayList<String>();
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                threads.add(Thread.currentThread().getName());
                return params[0] + "-" + params[1];
            }

            @Override
            protected void onPostExecute(Object result) {
                results.add(result);
            }
        };
        String mainThread = Thread.currentThread().getName();

        AdIds.executeTask(task, "a", "b");
        assertEquals("a-b", task.get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList((Object) "a-b"), results);
        assertTrue(!threads.get(0).equals(mainThread));
    }

    @Test
    public void uiThreadHelpersRunInlineOnMainAndPostFromElsewhere() throws Exception {
        final List<String> order = new ArrayList<String>();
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
        worker.join(5000);
        ThreadHelper.postDelayedToMain(new SafeRunnable() {
            @Override
            public void safeRun() {
                order.add("delayed");
            }
        }, 1000L);
        assertEquals(1, order.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("inline", "posted-on-main"), order);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("inline", "posted-on-main", "delayed"), order);
    }

    @Test
    public void packageScannerKeepsOnlyInstalledPackages() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.firstInstallTime = 1_600_000_000_000L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        PackageScanner scanner = new PackageScanner(RuntimeEnvironment.getApplication());

        assertEquals(1_600_000_000_000L, scanner.getFirstInstallTime("com.example.installed"));
        assertEquals(0L, scanner.getFirstInstallTime("com.example.absent"));

        final List<List<String>> answers = new ArrayList<List<String>>();
        scanner.filterInstalledPackages(Arrays.asList("com.example.absent", "com.example.installed"),
                new PackageScanner.PackagesCallback() {
                    @Override
                    public void onPackagesFiltered(List<String> installedPackages) {
                        answers.add(installedPackages);
                    }
                });
        assertEquals(Collections.singletonList(Collections.singletonList("com.example.installed")), answers);
    }

    @Test
    public void touchTrackerKeepsTheLastFinishedTouch() {
        TouchTracker tracker = TouchTracker.getInstance();
        MotionEvent up = MotionEvent.obtain(1000L, 1250L, MotionEvent.ACTION_UP, 120f, 340f, 0);
        long before = AdIds.currentTimeMillis();
        tracker.recordTouch(up);

        Checkpoint touch = tracker.getLastTouch();
        assertEquals(120, touch.getWidth());
        assertEquals(340, touch.getHeight());
        assertTrue(touch.getOffset() >= before);
        assertEquals(250L, touch.getLength());

        // a touch that has not ended is not recorded
        tracker.recordTouch(MotionEvent.obtain(2000L, 2000L, MotionEvent.ACTION_DOWN, 5f, 6f, 0));
        assertSame(touch, tracker.getLastTouch());
        up.recycle();
    }
}
