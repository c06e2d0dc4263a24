package com.dralatec.traceback;

/** Filter handed to the view-ads handler; the tree calls no member of it. */
public interface ViewFilter {
}
