package com.dralatec.traceback;

/** Filter handed to the view-ads handler; it declares no methods. */
public interface ViewFilter {
}
