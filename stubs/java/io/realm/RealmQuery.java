// Stand-in for Realm Java's io.realm.RealmQuery (the real Realm loads a native library that can't run on this JVM): filters and sorts a snapshot of stored objects by their realmGet$ fields.
package io.realm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    /** Keeps the objects whose String field equals value (case-sensitive, as in Realm). */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> kept = new ArrayList<>();
        for (E object : objects) {
            Object fieldValue = get(object, fieldName);
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                kept.add(object);
            }
        }
        return new RealmQuery<>(kept);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(new ArrayList<>(objects));
    }

    /** Ascending by the field; nulls first. */
    public RealmResults<E> findAllSorted(final String fieldName) {
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, new Comparator<E>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) get(a, fieldName);
                Object y = get(b, fieldName);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        });
        return new RealmResults<>(sorted);
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    /** Largest value of a numeric field (Long for integer fields, Double otherwise); null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : objects) {
            Number value = (Number) get(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        if (max == null) {
            return null;
        }
        if (max instanceof Float || max instanceof Double) {
            return max.doubleValue();
        }
        return max.longValue();
    }

    static Object get(Object object, String fieldName) {
        try {
            Method getter = object.getClass().getMethod("realmGet$" + fieldName);
            return getter.invoke(object);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
