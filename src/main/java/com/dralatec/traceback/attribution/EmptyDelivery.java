/*
 * Calls the owning LoadItemsTask's callback with a new empty list, so the callback receives a list
 * rather than null.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

final class EmptyDelivery extends SafeRunnable {
    private LoadItemsTask owner;

    EmptyDelivery(LoadItemsTask loadTask) {
        this.owner = loadTask;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onItems(new ArrayList());
    }
}
