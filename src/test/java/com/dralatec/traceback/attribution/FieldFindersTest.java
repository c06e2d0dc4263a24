package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reflection helpers the attribution fetchers rest on: {@link FieldFinder} (fields by type and modifiers, as the
 * AppsFlyer, Singular and Tenjin fetchers find SDK fields, and by definition, as the Yandex walk does) and
 * {@link ObjectFieldFinder} (a field found by walking an object graph, with its cached path).
 */
@RunWith(RobolectricTestRunner.class)
public class FieldFindersTest {

    /**
     * Base gives one instance and one static field for the superclass search.
     */
    static class Base {
        private Runnable inheritedTask;
        private static Object inheritedStatic;
    }

    /**
     * The expected indexes below follow the order in which these fields are declared.
     */
    static class Sample extends Base {
        private static Runnable staticTask;
        private final Runnable finalTask = null;
        private Runnable firstTask;
        private Runnable secondTask;
        private HashMap<String, String> hashMap;
        private Map<String, String> plainMap;
        private int count;
    }

    private static List<String> names(Iterable<Field> fields) {
        List<String> names = new ArrayList<>();
        for (Field f : fields) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void findFieldPicksTheIndexedMatchByTypeModifiersAndSuperclassDepth() throws Exception {
        FieldFinder finder = new FieldFinder();
        // index counts matches only; excluded modifiers skip the static and final Runnables
        int staticOrFinal = Modifier.STATIC | Modifier.FINAL;
        // Arguments: class, type, index among matches, exact type, required modifiers, excluded
        // modifiers, search superclasses, superclass depth.
        assertEquals("firstTask", finder.findField(Sample.class, Runnable.class, 0, true, 0, staticOrFinal, false, 0).getName());
        assertEquals("secondTask", finder.findField(Sample.class, Runnable.class, 1, true, 0, staticOrFinal, false, 0).getName());
        // required modifiers (Tenjin's static instance field)
        assertEquals("staticTask", finder.findField(Sample.class, Runnable.class, 0, true, Modifier.STATIC, 0, false, 0).getName());
        // superclasses are searched only when asked (after the class's own fields), up to the depth given
        assertEquals("inheritedTask", finder.findField(Sample.class, Runnable.class, 2, true, 0, staticOrFinal, true, 1).getName());
        // Sample's own matches are indexes 0 and 1; index 2 exists only in Base, which neither
        // call reaches, so both throw.
        for (boolean withSuperclasses : new boolean[]{false, true}) {
            try {
                finder.findField(Sample.class, Runnable.class, 2, true, 0, staticOrFinal, withSuperclasses, 0);
                fail("no third non-static, non-final Runnable within depth 0");
            } catch (NoSuchFieldException expected) {
            }
        }
        // exact type vs assignable: Map matches only plainMap exactly, both maps when assignable
        assertEquals("plainMap", finder.findField(Sample.class, Map.class, 0, true, 0, 0, false, 0).getName());
        // When matching by assignment, HashMap counts as a Map and is declared first, so index 0
        // is hashMap.
        assertEquals("hashMap", finder.findField(Sample.class, Map.class, 0, false, 0, 0, false, 0).getName());

        // int.class matches the primitive field count.
        Field found = finder.findField(Sample.class, int.class, 0, true, 0, 0, false, 0);
        Sample sample = new Sample();
        sample.count = 7;
        assertEquals(7, found.get(sample)); // returned accessible
    }

    @Test
    public void findFieldsByDefinitionAppliesExcludedModifiersAndIgnoredTypes() throws Exception {
        FieldFinder finder = new FieldFinder();
        // Only Sample's own declared fields are searched, so no field from Base appears.
        FieldDefinition maps = FieldFinder.builder().setTypeToFind(Map.class).searchForExactType(false).build();
        assertEquals(java.util.Arrays.asList("hashMap", "plainMap"), names(finder.findFieldsByDefinition(Sample.class, maps)));

        // the Yandex walk's definition: any Object, not final, not a HashMap; declared fields of the class only
        FieldDefinition yandexLike = FieldFinder.builder().setTypeToFind(Object.class).addModifiersToExclude(Modifier.FINAL)
                .addTypeToIgnore(HashMap.class).searchForExactType(false).build();
        List<String> found = names(finder.findFieldsByDefinition(Sample.class, yandexLike));
        // hashMap is an ignored type, finalTask is excluded as FINAL, and count is an int, which
        // is not assignable to Object; staticTask stays because STATIC is not excluded.
        assertEquals(java.util.Arrays.asList("staticTask", "firstTask", "secondTask", "plainMap"), found);
        // inheritedTask is declared before the static field, so it is Base's first match.
        assertEquals("inheritedTask", finder.findFieldByDefinition(Base.class, yandexLike).getName());
        try {
            // A lookup with no match throws NoSuchFieldException rather than returning null.
            finder.findFieldByDefinition(Base.class, FieldFinder.builder().setTypeToFind(Map.class).build());
            fail("Base has no Map field");
        } catch (NoSuchFieldException expected) {
        }
    }

    static class Root {
        Holder holder;
    }

    static class Holder {
        Map<String, String> referrerParams;
    }

    /**
     * Accepts only a field declared as Map whose current value holds a "referrer" key;
     * referrerParams is declared as Map, so the exact type check holds.
     */
    static final class HasReferrerKey implements ObjectFieldChecker {
        @Override
        public boolean check(ObjectField field) {
            return Map.class.equals(field.getField().getType()) && field.getValue() != null
                    && ((Map) field.getValue()).containsKey("referrer");
        }
    }

    static final class AllFields implements FieldGetter {
        @Override
        public Field[] get(Object object) {
            return FieldFinder.getAllFields(object.getClass(), true, -1);
        }
    }

    private static Root rootWith(Map<String, String> params) {
        Root root = new Root();
        root.holder = new Holder();
        root.holder.referrerParams = params;
        return root;
    }

    @Test
    public void objectFieldFinderWalksToTheCheckedFieldAndFindsItAgainThroughItsCachedPath() {
        ObjectFieldFinder finder = new FinderHolder().getObjectFinder();
        // Root and Holder are nested in this class, so their names begin with this prefix.
        List<String> prefixes = Collections.singletonList(FieldFindersTest.class.getName());
        Map<String, String> first = Collections.singletonMap("referrer", "utm_source=a");
        Root root = rootWith(first);

        // 7 is the depth limit; the map is two steps down, root.holder.referrerParams.
        ObjectField<Map<String, String>> found = finder.findField(root, new HasReferrerKey(), new AllFields(), prefixes, 7, false);
        assertSame(first, found.getValue());
        assertEquals("referrerParams", found.getField().getName());

        // another object of the same shape: the cached path leads to its own field
        Map<String, String> second = Collections.singletonMap("referrer", "utm_source=b");
        // assertSame on a new map shows the cached path was followed on the new object, not the
        // first result returned again.
        assertSame(second, finder.findField(rootWith(second), new HasReferrerKey(), new AllFields(), prefixes, 7, false).getValue());

        // too shallow a walk does not reach the field
        assertEquals(null, finder.findField(rootWith(second), new HasReferrerKey(), new AllFields(), prefixes, 1, false));
    }
}
