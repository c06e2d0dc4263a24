/*
 * Passes the list gathered by a LoadItemsTask to that task's callback when run, handing over the
 * same list reference it was given.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

final class ItemsDelivery extends SafeRunnable {
    private List items;
    private LoadItemsTask owner;

    ItemsDelivery(LoadItemsTask owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onItems(this.items);
    }
}
