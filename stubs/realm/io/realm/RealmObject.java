// Stand-in for Realm Java that runs on the JVM under Robolectric: base of stored objects.
package io.realm;

public abstract class RealmObject {

    /** The realm that keeps this object; null while it is detached. */
    transient Realm realm;

    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
