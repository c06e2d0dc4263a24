/*
 * Searches an object graph by reflection for a field that satisfies a checker, and remembers the
 * chain of fields that led to it so later lookups can replay that chain. findField builds a key
 * from the root's class, the checker and getter classes, the prefixes and the depth. On a cache
 * hit it walks the stored path and re-checks the result. Otherwise it runs a depth-first
 * collectFields search that descends into lists, weak-reference targets and field values whose
 * class passes the package filter. collectStringFields uses the same traversal without a path to
 * gather every String value.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectFieldFinder {

    /**
     * Key under which the field paths found by {@link ObjectFieldFinder#findField(Object,
     * ObjectFieldChecker, FieldGetter, List, int, boolean)} are cached
     */
    final class CacheKey {
        private Class objectClass;
        private Class<? extends ObjectFieldChecker> checkerClass;
        private Class<? extends FieldGetter> getterClass;
        private List<String> prefixes;
        private int depth;

        CacheKey(Class objectClass, Class<? extends ObjectFieldChecker> checkerClass,
                 Class<? extends FieldGetter> getterClass, List<String> prefixes, int depth) {
            this.objectClass = objectClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            this.prefixes = prefixes;
            this.depth = depth;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            // Two keys match only when all five parts agree; class and list comparisons are
            // null-safe, and the prefix lists compare by content through List.equals.
            if (depth != cacheKey.depth) return false;
            if (objectClass != null ? !objectClass.equals(cacheKey.objectClass) : cacheKey
                    .objectClass != null)
                return false;
            if (checkerClass != null ? !checkerClass.equals(cacheKey.checkerClass) : cacheKey
                    .checkerClass != null)
                return false;
            if (getterClass != null ? !getterClass.equals(cacheKey.getterClass) : cacheKey
                    .getterClass != null)
                return false;
            return !(prefixes != null ? !prefixes.equals(cacheKey.prefixes) : cacheKey
                    .prefixes != null);

        }

        @Override
        public int hashCode() {
            // Combines the same five parts that equals compares, using the usual multiply-by-31
            // scheme, so equal keys always hash alike.
            int result = objectClass != null ? objectClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (prefixes != null ? prefixes.hashCode() : 0);
            result = 31 * result + depth;
            return result;
        }
    }

    /**
     * Ordered fields from the root down to the matching field; collectFields appends a field
     * before examining it and removes it afterwards, so a first match leaves the full chain here.
     */
    final class FieldPath {
        private List<Field> fields;

        FieldPath() {
            fields = new ArrayList<Field>();
        }

        final void addField(Field field) {
            fields.add(field);
        }

        final void removeField(Field field) {
            // List.remove(Object) drops the first element equal to the given field.
            fields.remove(field);
        }

        final List<Field> getFields() {
            return fields;
        }
    }

    /**
     * Pairs a Field with the object that holds it, so the value can be read or written later
     * through reflection.
     */
    final class FoundField<T> implements ObjectField<T> {
        private Field field;
        private Object owner;

        FoundField(Field field, Object owner) {
            this.field = field;
            this.owner = owner;
        }

        @Override
        public T getValue() {
            try {
                // Any failure, such as a wrong owner type, yields null, so callers cannot tell a
                // failed read from a null value.
                return (T) field.get(owner);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void setValue(T newValue) {
            try {
                // Write failures are swallowed and leave the field unchanged.
                field.set(owner, newValue);
            } catch (Exception e) {
            }
        }

        @Override
        public Field getField() {
            return field;
        }
    }

    /**
     * Entries are added only after a search finds at least one field, and removed when replaying
     * the path fails or the checker rejects the result.
     */
    private Map<CacheKey, FieldPath> cache = new HashMap<CacheKey, FieldPath>();

    public final <T> ObjectField<T> findField(
            Object rootObject,
            ObjectFieldChecker checker,
            FieldGetter getter,
            List<String> classPrefixesToScan,
            int maxDepth,
            boolean scanWeakReferences) {

        // The key holds the checker and getter classes rather than the instances, so two checkers
        // of one class share entries; rootObject, checker and getter must be non-null because
        // getClass is called on each.
        CacheKey key = new CacheKey(rootObject.getClass(), checker.getClass(),
                getter.getClass(), classPrefixesToScan, maxDepth);
        FieldPath fieldPath = cache.get(key);

        if (fieldPath != null) {
            ObjectField<T> field = findCachedField(rootObject, fieldPath);
            // A cached path is trusted only if it still resolves and its value still passes the
            // checker; otherwise the entry is dropped and a full search follows.
            if (field != null && passesCheck(checker, field)) {
                return field;
            } else {
                cache.remove(key);
            }
        }

        fieldPath = new FieldPath();
        List<ObjectField> foundFields = new ArrayList<ObjectField>();
        // stopAtFirstMatch is true so the search returns with fieldPath still holding the chain to
        // the first hit; each search gets a fresh visited set.
        collectFields(rootObject, checker, getter, classPrefixesToScan, maxDepth, 0,
                scanWeakReferences, new HashSet<Object>(), fieldPath, foundFields, true);
        ObjectField firstField = null;
        if (foundFields.size() > 0) {
            cache.put(key, fieldPath);
            firstField = foundFields.get(0);
        }
        return firstField;
    }

    @SuppressWarnings("unchecked")
    private <T> ObjectField<T> findCachedField(Object anchor, FieldPath fieldPath) {
        // Reads each field from the current object in turn; ownerObj ends as the object that holds
        // the last field, which is what the returned FoundField needs.
        Object currObject = anchor;
        Field currField = null;
        Object ownerObj = null;

        try {
            for (Field field : fieldPath.getFields()) {
                ownerObj = currObject;

                // A field declared as WeakReference is dereferenced so the walk continues into the
                // referent, mirroring how collectFields descends through weak references.
                if (WeakReference.class.isAssignableFrom(field.getType())) {
                    currField = field;
                    currObject = ((WeakReference) currField.get(ownerObj)).get();
                } else {
                    currField = field;
                    currObject = field.get(currObject);
                }
            }
        } catch (Exception e) {
            // On any failure, such as a cleared reference leading to a read from null, the error
            // is logged and null is returned, which makes findField discard the entry.
            LogUtils.LogError(decodeString(0, 19, '\0').intern(), decodeString(19, 35, '\0').intern(), e);
            return null;
        }

        return new FoundField<T>(currField, ownerObj);
    }

    private void collectFields(
            Object object,
            ObjectFieldChecker checker,
            FieldGetter getter,
            List<String> classPrefixesToScan,
            int maxDepth,
            int currDepth,
            boolean scanWeakReferences,
            Set<Object> visitedObjects,
            FieldPath path,
            List<ObjectField> results,
            boolean stopAtFirstMatch) {

        // Depth counts from 0 at the root, so maxDepth 1 checks only the root's own fields and
        // maxDepth 0 checks nothing. The visited set relies on equals and hashCode, so two
        // distinct but equal objects are scanned once.
        if (currDepth == maxDepth || object == null || visitedObjects.contains(object)) {
            return;
        }

        // don't descend into activities below the root object
        if (currDepth > 0 && object instanceof Activity) {
            return;
        }

        // Marked before its fields are scanned, so a cycle back to this object stops at the check
        // above.
        visitedObjects.add(object);

        try {
            for (Field field : getter.get(object)) {
                try {
                    // Only IllegalAccessException is caught per field; any other throwable, for
                    // example from setAccessible, ends the loop for this object through the outer
                    // handler.
                    field.setAccessible(true);
                    if (path != null) {
                        path.addField(field);
                    }

                    // The checker runs before any descent, so a field that passes is recorded but
                    // never scanned further.
                    FoundField foundField = new FoundField(field, object);
                    if (passesCheck(checker, foundField)) {
                        // the field passes the check, add it to the result list
                        results.add(foundField);
                    } else if (field.get(object) instanceof List) {
                        // let's drill down to collections
                        List elements = (List) field.get(object);
                        // Iterates a snapshot of the list. Elements are scanned whatever their
                        // class, and the path keeps only the list field, not the element's
                        // position.
                        for (Object elem : elements.toArray()) {
                            collectFields(elem, checker, getter, classPrefixesToScan, maxDepth,
                                    currDepth + 1, scanWeakReferences, visitedObjects, path, results,
                                    stopAtFirstMatch);
                        }
                    } else if ((field.get(object) instanceof WeakReference &&
                                    ((WeakReference) field.get(object)).get() != null &&
                                    scanWeakReferences &&
                                    (matchesPackageFilter(
                                            ((WeakReference) field.get(object)).get(),
                                            classPrefixesToScan)))) {
                        // let's drill down into the weak reference
                        collectFields(((WeakReference) field.get(object)).get(), checker, getter,
                                classPrefixesToScan, maxDepth, currDepth + 1, scanWeakReferences,
                                visitedObjects, path, results, stopAtFirstMatch);
                    } else if (!matchesPackageFilter(field.get(object), classPrefixesToScan)) {
                        // the field is not a part of the predefined namespace
                    } else {
                        // drilling down to this field
                        collectFields(field.get(object), checker, getter, classPrefixesToScan,
                                maxDepth, currDepth + 1, scanWeakReferences, visitedObjects, path, results,
                                stopAtFirstMatch);
                    }

                    // when set, stop at the first match and leave the path leading to it
                    if (stopAtFirstMatch && results.size() > 0) {
                        // Returning here skips the removal below; each enclosing frame then sees
                        // the same non-empty results and returns too, so the whole chain stays on
                        // the path.
                        return;
                    }

                    if (path != null) {
                        // With stopAtFirstMatch false, every field is popped after its subtree is
                        // done, so sibling fields start from the same path.
                        path.removeField(field);
                    }

                } catch (IllegalAccessException iae) {
                    // An unreadable field is logged and skipped, and the loop moves on to the next
                    // field.
                    LogUtils.LogError(decodeString(0, 19, '\0').intern(),
                            decodeString(54, 7, '\ufa36').intern() + iae.getLocalizedMessage());
                }
            }
        } catch (Throwable t) {
            // Any other throwable ends the scan of this object only; the caller's loop over its
            // own fields goes on.
            LogUtils.LogError(decodeString(0, 19, '\0').intern(), decodeString(61, 25, '\u1b3a').intern(), t);
        }
    }

    /**
     * Collects every String held directly in a field, or inside a list whose first element is a
     * String, anywhere within maxDepth of the root.
     */
    public final List<String> collectStringFields(
            Object rootObject,
            List<String> classPrefixesToScan,
            int maxDepth) {

        ObjectFieldChecker checker = new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                // Only the first list element is tested, so mixed lists pass here and are filtered
                // item by item below.
                return field.getField().getType() != null &&
                        field.getValue() != null && (field.getValue() instanceof String ||
                        (field.getValue() instanceof List &&
                                ((List) field.getValue()).size() > 0 &&
                                ((List) field.getValue()).get(0) instanceof String));
            }
        };

        FieldGetter getter = new FieldGetter() {
            @Override
            public Field[] get(Object object) {
                return FieldFinder.getAllFields(object.getClass(), true, -1);
            }
        };

        List<ObjectField> foundFields = new ArrayList<ObjectField>();
        // No path is tracked and stopAtFirstMatch is false, so all matches are gathered in
        // depth-first order and weak references are followed.
        collectFields(rootObject, checker, getter, classPrefixesToScan, maxDepth, 0, true,
                new HashSet(), null, foundFields, false);

        List<String> results = new ArrayList<String>();
        for (ObjectField field : foundFields) {
            // Values are read again at this point. A list such as ["a", 3, "b"] contributes "a"
            // and "b".
            if (!(field.getValue() instanceof List)) {
                results.add((String) field.getValue());
            } else {
                for (Object str : (List) field.getValue()) {
                    if (str instanceof String) {
                        results.add((String) str);
                    }
                }
            }
        }

        return results;
    }

    /**
     * A checker that throws, for example on an unexpected cast, counts as no match, so one bad
     * field cannot abort the traversal.
     */
    private static boolean passesCheck(ObjectFieldChecker checker, ObjectField field) {
        try {
            return checker.check(field);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null never matches, and an empty prefix list matches any object. Prefixes are tested with
     * startsWith on the fully qualified name, so "com.foo" also matches com.foobar.X, while an
     * empty prefix matches only classes with no package or an unnamed one.
     */
    private static boolean matchesPackageFilter(Object o, List<String> classPackages) {
        if (o == null) {
            return false;
        }

        if (classPackages.isEmpty()) {
            return true;
        }

        for (String pack : classPackages) {
            if (pack.equals("")) {
                // an empty prefix matches classes in the default package
                if (o.getClass().getPackage() == null ||
                        o.getClass().getPackage().getName().equals("")) {
                    return true;
                }
            } else if (o.getClass().getName().startsWith(pack)) {
                return true;
            }
        }

        // otherwise fall back to objects of this class's own package
        if (!ObjectFieldFinder.class.getName().startsWith(decodeString(86, 10, '\uc1dc').intern())) {
            if (ObjectFieldFinder.class.getPackage() == null &&
                    o.getClass().getPackage() == null) {
                return true;
            }
            if (ObjectFieldFinder.class.getPackage() != null &&
                    ObjectFieldFinder.class.getPackage().equals(o.getClass().getPackage())) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final <T> ObjectField<T> toObjectField(Field field, Object owner) {
        // Wraps the pair without any check, giving callers the same reflective read and write
        // behaviour as search results.
        return new FoundField<T>(field, owner);
    }

    private static char[] table = {};

    // decodes len characters of table starting at off
    private static String decodeString(int off, int len, char mod) {
        // Each output character is table[off + i] XOR (i * key XOR mod), computed in long and
        // truncated to char, so off + len must stay within table.
        char[] decrypted = new char[len];
        int i = 0;

        while (i < len) {
            decrypted[i] = (char) (table[off + i] ^ (i * key ^ mod));
            i++;
        }

        return new String(decrypted);
    }

    private static long key = -1248611259281932843L;
}
