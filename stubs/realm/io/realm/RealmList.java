// Stand-in for Realm Java that runs on the JVM under Robolectric: a list field of a stored object.
package io.realm;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    /** The realm of the object owning this list; null for a detached list. */
    transient Realm realm;

    public RealmList() {
    }

    /** An element added to a kept object's list is kept too, one per primary key. */
    @Override
    public boolean add(E object) {
        if (realm != null) {
            object = (E) realm.copyToRealmOrUpdate((RealmObject) object);
        }
        return super.add(object);
    }

    public E first() {
        return get(0);
    }
}
