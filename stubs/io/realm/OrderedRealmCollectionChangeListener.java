// Stand-in for Realm's OrderedRealmCollectionChangeListener: told of each committed change to a live collection.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
