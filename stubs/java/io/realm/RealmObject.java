// Stand-in for Realm Java's io.realm.RealmObject (the real Realm loads a native library that can't run on this JVM): the base of the stored models; it carries no state, so Gson sees only the model's own fields.
package io.realm;

public abstract class RealmObject {
}
