// Stand-in for Realm's RealmResults: a live query result. It re-runs its query whenever the store
// has changed, iterates over a snapshot, and tells its change listeners what changed after commits.
package io.realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends java.util.AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private List<E> rows;
    private long rowsVersion;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> delivered;
    private List<Object[]> deliveredValues;

    RealmResults(Realm realm, RealmQuery<E> query, String[] sortFields, Sort[] sortOrders) {
        this.realm = realm;
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    private synchronized List<E> rows() {
        RealmStore store = realm.store;
        if (rows == null || rowsVersion != store.version() || store.inTransaction()) {
            rowsVersion = store.version();
            rows = query.select(sortFields, sortOrders);
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public boolean load() {
        return true;
    }

    public void deleteFromRealm(int location) {
        realm.store.delete((RealmObject) get(location));
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        for (E row : all) {
            realm.store.delete((RealmObject) row);
        }
        return !all.isEmpty();
    }

    /**
     * This stub accepts a listener on any thread, unlike Realm, which throws on a thread without a
     * looper. Delivery here always runs on the main looper.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (listeners.isEmpty()) {
            delivered = new ArrayList<>(rows());
            deliveredValues = snapshots(delivered);
            realm.store.watch(this);
        }
        listeners.add(listener);
    }

    /**
     * A null listener is accepted here, unlike Realm, which throws IllegalArgumentException for
     * it.
     */
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.unwatch(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.store.unwatch(this);
    }

    // Runs on the main looper after commits: compares the current rows with those of the last
    // delivery and calls the listeners when anything differs.
    void deliverChanges() {
        if (realm.isClosed()) {
            listeners.clear();
            realm.store.unwatch(this);
            return;
        }
        if (listeners.isEmpty()) {
            return;
        }
        List<E> now = new ArrayList<>(rows());
        List<Object[]> nowValues = snapshots(now);
        OrderedCollectionChangeSet changeSet = OrderedCollectionChangeSet.between(delivered, deliveredValues, now, nowValues);
        delivered = now;
        deliveredValues = nowValues;
        if (changeSet.isEmpty()) {
            return;
        }
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this, changeSet);
        }
    }

    private static List<Object[]> snapshots(List<?> objects) {
        List<Object[]> values = new ArrayList<>();
        for (Object obj : objects) {
            values.add(RealmStore.snapshot(obj));
        }
        return values;
    }
}
