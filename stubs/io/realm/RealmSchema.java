// Stand-in for Realm's RealmSchema: records the classes a migration names, created on first use.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    public synchronized RealmObjectSchema get(String className) {
        // Creates any missing class; Realm returns null.
        return classes.computeIfAbsent(className, RealmObjectSchema::new);
    }
}
