// Stand-in for Realm's Realm: an instance over the in-memory store of a configuration; instances
// are cached per thread and configuration and counted, so close() ends one only when every
// getDefaultInstance() on that thread has been closed.
package io.realm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Realm implements java.io.Closeable {
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<RealmConfiguration, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    final RealmStore store;
    private int openCount;

    private Realm(RealmConfiguration configuration) {
        this.store = configuration.store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<RealmConfiguration, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration);
        if (realm == null || realm.isClosed()) {
            realm = new Realm(configuration);
            instances.put(configuration, realm);
        }
        realm.openCount++;
        return realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // Runs the transaction under the store's write lock; other threads wait for it. Listeners are
    // told of the changes on the main looper afterwards. Nothing is rolled back if it throws.
    public void executeTransaction(Transaction transaction) {
        // The commit in the finally block runs even when the transaction throws. Realm instead
        // cancels the write and then rethrows.
        checkOpen();
        store.beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            store.commitTransaction();
        }
    }

    // Runs the transaction at once on the calling thread, like executeTransaction.
    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        // This blocks until the transaction is done. Realm runs it on a background thread.
        executeTransaction(transaction);
        return new RealmAsyncTask() { };
    }

    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        store.put(object, true);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return (E) store.put(object, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return (E) store.put(object, true);
    }

    public void deleteAll() {
        checkOpen();
        store.deleteAll();
    }

    // The store is shared by every instance, so there is never anything to catch up on.
    public void refresh() {
        checkOpen();
    }

    public void close() {
        // There is no thread check here or in checkOpen. Realm throws IllegalStateException when
        // an instance is used or closed on a thread other than the one that opened it.
        if (openCount > 0) {
            openCount--;
        }
    }

    public boolean isClosed() {
        return openCount == 0;
    }

    void checkOpen() {
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
