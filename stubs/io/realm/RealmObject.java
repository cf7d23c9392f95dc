// Stand-in for Realm's RealmObject: base of the models; knows the store holding it.
package io.realm;

public abstract class RealmObject implements RealmModel {
    // The store holding this object; null while unmanaged or after deletion.
    transient RealmStore store;
    transient boolean deleted;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(this);
    }

    public final boolean isValid() {
        return !deleted;
    }
}
