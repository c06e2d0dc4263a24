package com.dralatec.traceback.attribution;

/**
 * Holds the reflection helpers of one attribution fetcher: a {@link FieldFinder} for the fields of a class
 * and an {@link ObjectFieldFinder} for fields found by walking an object graph.
 */
final class FinderHolder {
    /**
     * Each finder is created once per holder, and every getter call returns that same instance.
     */
    private final FieldFinder finder = new FieldFinder();
    private final ObjectFieldFinder objectFinder = new ObjectFieldFinder();

    FieldFinder getFinder() {
        return finder;
    }

    ObjectFieldFinder getObjectFinder() {
        return objectFinder;
    }
}
