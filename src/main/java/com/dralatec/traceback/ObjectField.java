package com.dralatec.traceback;

import java.lang.reflect.Field;

/** A field together with the object that owns it. */
public interface ObjectField<T> {
    T getValue();

    void setValue(T value);

    Field getField();
}
