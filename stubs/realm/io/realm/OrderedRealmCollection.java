// Stand-in for Realm Java that runs on the JVM under Robolectric: an ordered list of stored objects.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
