/*
 * Immutable holder for the inputs of a reflective field search: the class to find, whether only
 * that exact class counts, a modifier mask of fields to exclude, and types to ignore.
 */
package com.dralatec.traceback;

import java.util.List;

/** What a field search looks for; built by FieldFinder.builder(). */
public final class FieldDefinition {
    private final Class typeToFind;
    private final boolean exactType;
    private final int modifiersToExclude;
    private final List<Class> typesToIgnore;

    public FieldDefinition(Class typeToFind, boolean exactType, int modifiersToExclude, List<Class> typesToIgnore) {
        this.typeToFind = typeToFind;
        this.exactType = exactType;
        this.modifiersToExclude = modifiersToExclude;
        // The list is stored by reference and not copied, so later changes by the caller show
        // through getTypesToIgnore.
        this.typesToIgnore = typesToIgnore;
    }

    public Class getTypeToFind() {
        return typeToFind;
    }

    public boolean isExactType() {
        return exactType;
    }

    public int getModifiersToExclude() {
        return modifiersToExclude;
    }

    public List<Class> getTypesToIgnore() {
        return typesToIgnore;
    }
}
