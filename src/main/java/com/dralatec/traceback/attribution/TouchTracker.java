package com.dralatec.traceback.attribution;

import android.view.MotionEvent;

/**
 * Keeps the last touch the library saw on a watched view, as a Checkpoint of its screen position
 * (x, y), its wall-clock time and its duration in milliseconds. Until a touch is seen, every
 * field is -1, which the event builder writes as "no touch".
 */
public final class TouchTracker {
    private static final TouchTracker instance = new TouchTracker();

    private Checkpoint lastTouch = new Checkpoint(-1, -1, -1L, -1L);

    public static TouchTracker getInstance() {
        return instance;
    }

    public synchronized Checkpoint getLastTouch() {
        return lastTouch;
    }

    /**
     * Records a touch once it ends (the finger is lifted).
     */
    public synchronized void recordTouch(MotionEvent event) {
        // Only ACTION_UP records, so a cancelled gesture leaves the previous touch in place.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Positions are raw screen coordinates. Duration is up time minus down time on the
            // event clock: a down at 1000 and an up at 1250 give 250 ms. A new Checkpoint replaces
            // the old one, so a reader's copy never changes under it.
            lastTouch = new Checkpoint((int) event.getRawX(), (int) event.getRawY(),
                    AdIds.currentTimeMillis(), event.getEventTime() - event.getDownTime());
        }
    }
}
