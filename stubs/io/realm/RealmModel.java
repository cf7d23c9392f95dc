// Stand-in for Realm's RealmModel: the marker type of every storable class.
package io.realm;

public interface RealmModel {
}
