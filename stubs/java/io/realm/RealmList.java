// Stand-in for Realm Java's io.realm.RealmList (the real Realm loads a native library that can't run on this JVM): a model's list of linked objects, queryable with where().
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public synchronized E get(int location) {
        return objects.get(location);
    }

    @Override
    public synchronized int size() {
        return objects.size();
    }

    @Override
    public synchronized void add(int location, E object) {
        objects.add(location, object);
        modCount++;
    }

    public synchronized RealmQuery<E> where() {
        return new RealmQuery<>(new ArrayList<>(objects));
    }
}
