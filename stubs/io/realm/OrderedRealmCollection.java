// Stand-in for Realm's OrderedRealmCollection: an ordered, indexable view of stored objects.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
