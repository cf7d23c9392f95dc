// Stand-in for Realm's DynamicRealm: gives a migration the schema of a configuration's store.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    private DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(configuration.store.schema);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
