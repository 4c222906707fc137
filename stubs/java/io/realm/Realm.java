// Stand-in for Realm Java's io.realm.Realm (the real Realm loads a native library that can't run on this JVM): an in-memory store shared by every instance in the process.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objects are plain Java objects: a managed object is one made by createObject or copyToRealm, and
 * setters on it change the stored data directly. One store stands for the default realm file of
 * the app's files directory, so a process that inits with a new files directory (a new install,
 * or a new Robolectric test) starts empty. Writes are serialized on the store's lock.
 */
public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Store defaultStore;

    private final Store store;
    private boolean closed;
    private int transactionDepth;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String file = app.getFilesDir().getAbsolutePath() + "/default.realm";
        Store store = STORES.get(file);
        if (store == null) {
            store = new Store();
            STORES.put(file, store);
        }
        defaultStore = store;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultStore == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultStore);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            transactionDepth++;
            try {
                transaction.execute(this);
            } finally {
                transactionDepth--;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            return new RealmQuery<>(store.snapshot(clazz));
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            store.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * Stores a managed copy of an unmanaged object, RealmList elements included, and returns it.
     * An object that is already managed is returned as it is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copyOrGet(object);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOrGet(E object) {
        if (store.contains(object)) {
            return object;
        }
        E copy = (E) createObject(object.getClass());
        try {
            for (Method getter : object.getClass().getMethods()) {
                if (!getter.getName().startsWith("realmGet$") || getter.getParameterTypes().length != 0) {
                    continue;
                }
                Method setter = object.getClass().getMethod("realmSet$" + getter.getName().substring(9), getter.getReturnType());
                Object value = getter.invoke(object);
                if (value instanceof RealmList) {
                    RealmList<RealmObject> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(copyOrGet((RealmObject) element));
                    }
                    value = list;
                }
                setter.invoke(copy, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
        return copy;
    }

    public void deleteAll() {
        checkInTransaction();
        store.clear();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (transactionDepth == 0) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Every managed object by class, and their identities. */
    private static class Store {
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        private final Set<RealmObject> managed = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());

        synchronized void add(RealmObject object) {
            List<RealmObject> list = objects.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                objects.put(object.getClass(), list);
            }
            list.add(object);
            managed.add(object);
        }

        synchronized boolean contains(RealmObject object) {
            return managed.contains(object);
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
            List<RealmObject> list = objects.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<>((List<E>) list);
        }

        synchronized void clear() {
            objects.clear();
            managed.clear();
        }
    }
}
