package com.dralatec.traceback;

/** Accepts or rejects a found field. */
public interface ObjectFieldChecker {
    boolean check(ObjectField field);
}
