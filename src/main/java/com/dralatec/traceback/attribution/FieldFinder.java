package com.dralatec.traceback.attribution;

import com.dralatec.traceback.FieldDefinition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the fields of a class by their type and modifiers. The fields it returns are already accessible.
 */
public final class FieldFinder {

    /**
     * Starts a {@link FieldDefinition}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The declared fields of the class, then, when {@code includeSuperclasses} is set, those of its superclasses,
     * up to {@code depth} superclasses ({@code -1}: all of them).
     */
    public static Field[] getAllFields(Class clazz, boolean includeSuperclasses, int depth) {
        // Order is the class's own fields first, then each superclass from nearest to farthest.
        // findField's index counts in this order.
        List<Field> fields = new ArrayList<>(Arrays.asList(clazz.getDeclaredFields()));
        if (includeSuperclasses) {
            Class superclass = clazz.getSuperclass();
            // depth 0 adds no superclass, depth 1 only the direct one, and a negative depth every
            // superclass up to Object.
            for (int level = 0; superclass != null && (depth < 0 || level < depth); level++) {
                fields.addAll(Arrays.asList(superclass.getDeclaredFields()));
                superclass = superclass.getSuperclass();
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * The {@code index}-th field of {@code owner} (with its superclasses, when asked) whose type is {@code type}
     * ({@code exactType}) or assignable to it, which has all the {@code modifiersRequired} and none of the
     * {@code modifiersExcluded}.
     *
     * @throws NoSuchFieldException if there is no such field
     */
    public Field findField(Class owner, Class type, int index, boolean exactType, int modifiersRequired,
                           int modifiersExcluded, boolean includeSuperclasses, int depth) throws NoSuchFieldException {
        int found = 0;
        for (Field field : getAllFields(owner, includeSuperclasses, depth)) {
            int modifiers = field.getModifiers();
            // Every bit of modifiersRequired must be present, and any bit of modifiersExcluded
            // rejects the field.
            if (matchesType(field, type, exactType) && (modifiers & modifiersRequired) == modifiersRequired
                    && (modifiers & modifiersExcluded) == 0) {
                // index is zero-based and counts matching fields only. Only the returned field is
                // made accessible.
                if (found == index) {
                    field.setAccessible(true);
                    return field;
                }
                found++;
            }
        }
        throw new NoSuchFieldException(type.getName());
    }

    /**
     * The fields declared by {@code owner} that match the definition, in declaration order.
     */
    public List<Field> findFieldsByDefinition(Class owner, FieldDefinition definition) {
        List<Field> result = new ArrayList<>();
        // Only fields declared by owner itself; superclasses are not searched here.
        for (Field field : owner.getDeclaredFields()) {
            if (matches(field, definition)) {
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    /**
     * The first field declared by {@code owner} that matches the definition.
     *
     * @throws NoSuchFieldException if there is no such field
     */
    public Field findFieldByDefinition(Class owner, FieldDefinition definition) throws NoSuchFieldException {
        List<Field> fields = findFieldsByDefinition(owner, definition);
        if (fields.isEmpty()) {
            throw new NoSuchFieldException(definition.getTypeToFind().getName());
        }
        return fields.get(0);
    }

    private static boolean matches(Field field, FieldDefinition definition) {
        if (!matchesType(field, definition.getTypeToFind(), definition.isExactType())
                || (field.getModifiers() & definition.getModifiersToExclude()) != 0) {
            return false;
        }
        for (Class ignored : definition.getTypesToIgnore()) {
            // A field whose type is an ignored type or any subtype of it is skipped.
            if (ignored.isAssignableFrom(field.getType())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesType(Field field, Class type, boolean exactType) {
        // With exactType, a field whose type is a subclass does not match. Otherwise it does, and
        // a primitive type matches only itself.
        return exactType ? field.getType() == type : type.isAssignableFrom(field.getType());
    }

    /**
     * Builds a {@link FieldDefinition}.
     */
    public static final class Builder {
        private Class typeToFind;
        private boolean exactType;
        private int modifiersToExclude;
        private final List<Class> typesToIgnore = new ArrayList<>();

        public Builder setTypeToFind(Class type) {
            typeToFind = type;
            return this;
        }

        public Builder searchForExactType(boolean exact) {
            exactType = exact;
            return this;
        }

        public Builder addModifiersToExclude(int modifiers) {
            // Masks are ORed, so repeated calls add to the excluded modifiers.
            modifiersToExclude |= modifiers;
            return this;
        }

        public Builder addTypeToIgnore(Class type) {
            typesToIgnore.add(type);
            return this;
        }

        public FieldDefinition build() {
            // The definition gets a fresh list, so adding ignored types after build does not
            // change it.
            return new FieldDefinition(typeToFind, exactType, modifiersToExclude, new ArrayList<>(typesToIgnore));
        }
    }
}
