// Stand-in for Realm's storage engine: the in-memory tables of one configuration (holding copies of
// the objects given, as Realm does), its write lock, field access by name, and delivery of change
// notifications on the main looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile Thread writer;
    private volatile long version;
    private final List<RealmResults<?>> watched = new ArrayList<>();
    private boolean deliveryPosted;

    // --- transactions ---

    void beginTransaction() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
        writer = Thread.currentThread();
    }

    // Ends the write transaction (also when it threw: nothing is rolled back) and schedules the
    // change notifications.
    void commitTransaction() {
        writer = null;
        writeLock.unlock();
        boolean post;
        synchronized (this) {
            version++;
            post = !watched.isEmpty() && !deliveryPosted;
            deliveryPosted |= post;
        }
        if (post) {
            // Notifications always go to the main looper; Realm delivers them on the looper of
            // each thread that registered listeners.
            new Handler(Looper.getMainLooper()).post(this::deliver);
        }
    }

    boolean inTransaction() {
        return writer != null;
    }

    long version() {
        return version;
    }

    private void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // --- tables ---

    synchronized List<RealmModel> all(Class<?> clazz) {
        List<RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    // Copies obj's values into the store, as Realm does: into a new stored object, or with a primary
    // key already stored into that object when update is true (fails otherwise). Nested objects,
    // also those in lists, are copied the same way. An object this store already holds is left as it
    // is. Returns the stored object; later changes to obj do not reach it.
    synchronized RealmModel put(RealmModel obj, boolean update) {
        if (obj == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        version++;
        if (obj instanceof RealmObject && ((RealmObject) obj).store == this) {
            return obj;
        }
        Class<?> clazz = obj.getClass();
        List<RealmModel> table = tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        RealmModel stored = null;
        Field key = primaryKey(clazz);
        if (key != null) {
            Object value = read(obj, key);
            for (RealmModel row : table) {
                if (Objects.equals(read(row, key), value)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value);
                    }
                    stored = row;
                    break;
                }
            }
        }
        // With update true and no primary key, this stub inserts a new object, whereas Realm's
        // copyToRealmOrUpdate throws IllegalArgumentException.
        if (stored == null) {
            stored = newInstance(clazz);
            table.add(stored);
        }
        for (Field field : fields(clazz).values()) {
            Object value = read(obj, field);
            if (value instanceof RealmModel) {
                value = put((RealmModel) value, update);
            } else if (value instanceof RealmList) {
                RealmList<Object> copies = new RealmList<>();
                for (Object element : (List<?>) value) {
                    copies.add(element instanceof RealmModel ? put((RealmModel) element, update) : element);
                }
                value = copies;
            }
            try {
                field.set(stored, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return stored;
    }

    // A new, empty object of clazz held by this store.
    private RealmModel newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmModel obj = (RealmModel) constructor.newInstance();
            if (obj instanceof RealmObject) {
                ((RealmObject) obj).store = this;
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a constructor without arguments: " + clazz, e);
        }
    }

    synchronized void delete(RealmObject obj) {
        checkInTransaction();
        List<RealmModel> table = tables.get(obj.getClass());
        if (table != null) {
            // Links and lists in other stored objects still point at the deleted object, whereas
            // Realm nulls such links and removes it from lists.
            table.removeIf(stored -> stored == obj);
        }
        obj.store = null;
        obj.deleted = true;
        version++;
    }

    synchronized void deleteAll() {
        checkInTransaction();
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel obj : table) {
                if (obj instanceof RealmObject) {
                    ((RealmObject) obj).store = null;
                    ((RealmObject) obj).deleted = true;
                }
            }
        }
        tables.clear();
        version++;
    }

    // --- change notifications ---

    synchronized void watch(RealmResults<?> results) {
        watched.add(results);
    }

    synchronized void unwatch(RealmResults<?> results) {
        watched.removeIf(r -> r == results);
    }

    private void deliver() {
        List<RealmResults<?>> targets;
        synchronized (this) {
            deliveryPosted = false;
            targets = new ArrayList<>(watched);
        }
        for (RealmResults<?> results : targets) {
            results.deliverChanges();
        }
    }

    // --- fields by name ---

    // The instance fields of clazz and its superclasses below RealmObject, by name.
    static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.putIfAbsent(field.getName(), field);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        Field field = fields(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return field;
    }

    static Object read(Object obj, Field field) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    // The field values of obj, lists copied, to tell later whether it changed.
    static Object[] snapshot(Object obj) {
        Map<String, Field> fields = fields(obj.getClass());
        Object[] values = new Object[fields.size()];
        int i = 0;
        for (Field field : fields.values()) {
            Object value = read(obj, field);
            values[i++] = value instanceof List ? new ArrayList<>((List<?>) value) : value;
        }
        return values;
    }
}
