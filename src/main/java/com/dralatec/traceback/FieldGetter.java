package com.dralatec.traceback;

import java.lang.reflect.Field;

/** Lists the fields of an object to search. */
public interface FieldGetter {
    /**
     * Lets a caller decide which fields of the object a search covers.
     */
    Field[] get(Object object);
}
