// Stand-in for Realm's RealmAsyncTask: what executeTransactionAsync returns (the app never uses it).
package io.realm;

public interface RealmAsyncTask {
}
