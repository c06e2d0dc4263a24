/*
 * Obtains an install-referrer parameter map from AppMetrica's internal state by reflection and
 * reports it, with the AppMetrica device id, to a ResultCallback. fetch starts a task on the main
 * looper that requests the device id up to 30 times, five seconds apart. Each answer arrives in
 * DeviceIdListener, which calls findReferrerParams and reportParams and then sets finished. If
 * polling is still running once the retries are spent, the task's last run reads the parameters
 * directly and takes the device id from them. The finished flag is the shared state that stops
 * further runs once a report has been posted.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class YandexIdLoader implements SyncAction {

    /**
     * Bound to the main looper, so the poll task and all its delayed re-posts run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pollTask;
    /**
     * Counts the device-id requests left. With 30 and a 5000 ms delay, requests go out at 0, 5,
     * ... 145 seconds, and the run at 150 seconds takes the fallback path.
     */
    private int retriesLeft = 30;
    boolean finished = false;
    /**
     * Supplies both the class-level field finder and the object-graph finder used by the
     * reflective lookups.
     */
    private FinderHolder fieldSearcher = new FinderHolder();

    YandexIdLoader() {
    }

    @Override
    public final void fetch(Context context, final ResultCallback callback) {
        pollTask = new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (finished) {
                    return;
                }
                // Ask AppMetrica for the device id while retries remain, polling again every 5 seconds
                if (retriesLeft > 0) {
                    retriesLeft--;
                    YandexMetrica.requestAppMetricaDeviceID(new DeviceIdListener(YandexIdLoader.this, callback));
                    // Rescheduled before any answer can arrive, so each run issues a new request
                    // whether or not the previous one was answered; only finished stops the chain.
                    mainHandler.postDelayed(pollTask, 5000L);
                    return;
                }
                // Fallback once the retries are spent; if this yields null, nothing is reposted,
                // so polling ends with no report.
                Map<String, String> params = findReferrerParams();
                if (params != null) {
                    int i7 = counterHigh + 119;
                    counterLow = i7 % 128;
                    String deviceId = i7 % 2 == 0
                            ? params.get(decodeString(0, 111, '\0').intern())
                            : params.get(decodeString(0, 14, '\0').intern());
                    reportParams(callback, params, deviceId);
                    finished = true;
                    int i8 = counterLow + 25;
                    counterHigh = i8 % 128;
                }
            }
        };
        this.mainHandler.post(pollTask);
        int i = counterLow + 63;
        counterHigh = i % 128;
    }

    /**
     * Merges the referrer parameters with the entries packed inside one of their values, makes
     * sure a device id entry is present and posts the result to the UI thread. A null params map
     * still produces a report holding only the device id, which may itself be null because HashMap
     * allows null values.
     */
    final void reportParams(ResultCallback callback, Map<String, String> params, String deviceId) {
        Map<String, String> resultParams = new HashMap<>();
        if (params != null) {
            // A copy, so later puts never alter the caller's map.
            resultParams = new HashMap<>(params);
            String referrerParamString = params.get(decodeString(155, 8, '\0').intern());
            if (referrerParamString != null) {
                int i4 = counterHigh + 9;
                counterLow = i4 % 128;
                String[] strs = i4 % 2 != 0
                        ? referrerParamString.split(decodeString(163, 1, '\u1124').intern())
                        : referrerParamString.split(decodeString(14425, 1, '\u1124').intern());
                // Copy the packed key/value pairs that are not present yet
                for (int length = strs.length, i = 0; i < length; i++) {
                    int i5 = counterHigh + 93;
                    counterLow = i5 % 128;
                    String str = strs[i];
                    // String.split treats its argument as a regular expression. A piece with no
                    // separator yields one element and is skipped by the length check, and any
                    // parts after the second are dropped.
                    String[] keyValue = str.split(decodeString(164, 1, '\u852e').intern());
                    // Keys already in params win, and when a packed key repeats, its first
                    // occurrence is kept.
                    if (keyValue.length > 1 && !resultParams.containsKey(keyValue[0])) {
                        resultParams.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }
        // A device id entry is added only when this key is absent, so a value already in the
        // parameters is never overwritten.
        if (!resultParams.containsKey(decodeString(0, 14, '\0').intern())) {
            int i6 = counterLow + 9;
            counterHigh = i6 % 128;
            if (i6 % 2 != 0) {
                resultParams.put(decodeString(1, 80, '\0').intern(), deviceId);
            } else {
                resultParams.put(decodeString(0, 14, '\0').intern(), deviceId);
            }
        }
        ThreadHelper.runOnUiThread(new ReferrerReportTask(this, callback, resultParams, deviceId));
    }

    /**
     * Follows a reflective chain starting at YandexMetrica. It reads a non-generic field's value
     * with a null owner, then a generic field declared on that value's superclass, then a
     * non-final, non-HashMap field one superclass further up. Next it takes the object returned by
     * that field's singleton-style getter and searches its fields for a map accepted by
     * MapFieldChecker. Any broken link yields null, and the unchecked cast assumes the found map
     * holds String keys and values.
     */
    final Map<String, String> findReferrerParams() {
        int i = counterHigh + 77;
        counterLow = i % 128;
        Object fieldValue = this.findFieldOfType(YandexMetrica.class, null, false);
        if (fieldValue != null) {
            Object value = invokeFieldHolderGetter(getSuperclassFieldValue(
                    this.findFieldOfType(fieldValue.getClass().getSuperclass(), fieldValue, true)));
            if (value != null) {
                ObjectField result = this.fieldSearcher.getObjectFinder().findField(value, new MapFieldChecker(this),
                        new FieldGetter() {
                            @Override
                            public final Field[] get(Object object) {
                                // Each object visited is scanned through getAllFields on its own
                                // runtime class, not on a declared type.
                                return FieldFinder.getAllFields(object.getClass(), true, -1);
                            }
                        }, Arrays.asList(new String[]{decodeString(14, 18, '\0').intern()}), 7, false);
                if (result != null) {
                    return (Map) result.getValue();
                }
            }
        }
        int i2 = counterHigh + 81;
        counterLow = i2 % 128;
        return null;
    }

    /**
     * Returns the value of the first field found on searchClass whose generic type is
     * parameterized exactly when parameterized is true. Lookup or access errors are logged and
     * give null, as does finding no match. A null owner works only for static fields, because
     * Field.get throws for instance fields in that case.
     */
    private Object findFieldOfType(Class searchClass, Object owner, boolean parameterized) {
        int i = counterHigh + 63;
        counterLow = i % 128;
        Iterator<Field> foundFields;
        try {
            FieldDefinition accepter = FieldFinder.builder().setTypeToFind(Object.class).searchForExactType(false)
                    .build();
            foundFields = this.fieldSearcher.getFinder().findFieldsByDefinition(searchClass, accepter).iterator();
        } catch (Exception e) {
            ErrorReporter.logEvent(decodeString(32, 21, '\u03b4').intern(), decodeString(53, 26, '\ufe70').intern(),
                    decodeString(79, 10, '\0').intern(), e, null);
            return null;
        }
        try {
            while (foundFields.hasNext()) {
                Field possibleField = foundFields.next();
                // Comparing the two booleans picks, in one test, either the first generic field or
                // the first plain one, depending on the flag.
                if ((possibleField.getGenericType() instanceof ParameterizedType) == parameterized) {
                    int i6 = counterHigh + 59;
                    counterLow = i6 % 128;
                    return possibleField.get(owner);
                }
                int i5 = counterHigh + 31;
                counterLow = i5 % 128;
            }
        } catch (Exception e2) {
            ErrorReporter.logEvent(decodeString(32, 21, '\u03b4').intern(), decodeString(53, 26, '\ufe70').intern(),
                    decodeString(79, 10, '\0').intern(), e2, null);
            return null;
        }
        return null;
    }

    /**
     * Reads the field that findFieldByDefinition returns for the superclass of who, excluding
     * final fields and HashMap-typed ones. A null who throws inside the try, so it is logged and
     * null is returned.
     */
    private Object getSuperclassFieldValue(Object who) {
        Object result = null;
        int i = counterHigh + 125;
        counterLow = i % 128;
        try {
            FieldDefinition accepter = FieldFinder.builder().setTypeToFind(Object.class).addModifiersToExclude(Modifier.FINAL)
                    .addTypeToIgnore(HashMap.class).searchForExactType(false).build();
            result = this.fieldSearcher.getFinder().findFieldByDefinition(who.getClass().getSuperclass(), accepter)
                    .get(who);
        } catch (Exception e2) {
            ErrorReporter.logEvent(decodeString(32, 21, '\u03b4').intern(), decodeString(89, 31, '\0').intern(),
                    decodeString(79, 10, '\0').intern(), e2, null);
            return result;
        }
        int i2 = counterLow + 7;
        counterHigh = i2 % 128;
        return result;
    }

    // Invokes the first no-arg method whose return type declares a field of that same type (a singleton holder)
    private static Object invokeFieldHolderGetter(Object value) {
        if (value != null) {
            try {
                Method methodOnHolder = null;
                Method[] methods = value.getClass().getDeclaredMethods();
                for (int i = 0; i < methods.length && methodOnHolder == null; i++) {
                    Method meth2 = methods[i];
                    if (meth2.getParameterTypes().length != 0) {
                        continue;
                    }
                    Class<?> objectType = meth2.getReturnType();
                    // Types are compared by their toString form, so a field counts only when its
                    // declared type is exactly the method's return type, not a subtype of it.
                    String objectTypeName = objectType.toString();
                    Field[] fields = objectType.getDeclaredFields();
                    int i2 = counterLow + 27;
                    counterHigh = i2 % 128;
                    for (int i4 = 0; i4 < fields.length; i4++) {
                        int i5 = counterLow + 123;
                        counterHigh = i5 % 128;
                        if (fields[i4].getType().toString().equals(objectTypeName)) {
                            methodOnHolder = meth2;
                            break;
                        }
                    }
                }
                if (methodOnHolder != null) {
                    int i3 = counterHigh + 13;
                    counterLow = i3 % 128;
                    // Required because the matched method may be private or belong to a non-public
                    // class.
                    methodOnHolder.setAccessible(true);
                    if (i3 % 2 == 0) {
                        return methodOnHolder.invoke(value, new Object[1]);
                    }
                    return methodOnHolder.invoke(value);
                }
            } catch (Exception e) {
                ErrorReporter.logEvent(decodeString(32, 21, '\u03b4').intern(), decodeString(120, 35, '\0').intern(),
                        decodeString(79, 10, '\0').intern(), e, null);
            }
        }
        int i7 = counterLow + 27;
        counterHigh = i7 % 128;
        return null;
    }

    /**
     * Each output char is the table char XORed with index times decodeMultiplier and with key; the
     * cast keeps only the low 16 bits of that long. start and length select a slice of
     * decodeTable, so different call sites read different offsets into one shared table.
     */
    private static String decodeString(int start, int length, char key) {
        int i = counterHigh + 121;
        counterLow = i % 128;
        char[] buffer = new char[length];
        for (int i4 = 0; i4 < length; i4++) {
            int i5 = counterLow + 111;
            counterHigh = i5 % 128;
            buffer[i4] = (char) (decodeTable[start + i4] ^ i4 * decodeMultiplier ^ key);
        }
        return new String(buffer);
    }

    private static char[] decodeTable = {};
    private static long decodeMultiplier = -3160339100827073056L;
    static int counterLow = 1;
    static int counterHigh = 0;
}
