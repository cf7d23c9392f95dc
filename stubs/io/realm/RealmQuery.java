// Stand-in for Realm's RealmQuery: a mutable builder of field conditions (AND within a group, or()
// starts the next group), run against the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return add(fieldName, Op.EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, Op.NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, Op.NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return add(fieldName, Op.NOT_EQUAL, value);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return add(fieldName, Op.GREATER, value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, Op.GREATER_OR_EQUAL, value);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return add(fieldName, Op.LESS, value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, Op.LESS_OR_EQUAL, value);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    // Double for floating-point fields, Long for integer fields; 0 when nothing matches.
    public Number sum(String fieldName) {
        // A field that is not numeric sums to 0 here because its values are skipped, unlike Realm,
        // which rejects sum on a field of that type.
        Field field = RealmStore.field(clazz, fieldName);
        double doubleSum = 0;
        long longSum = 0;
        for (E row : select(null, null)) {
            Object value = RealmStore.read(row, field);
            if (value instanceof Number) {
                doubleSum += ((Number) value).doubleValue();
                longSum += ((Number) value).longValue();
            }
        }
        return isFloating(field) ? (Number) doubleSum : (Number) longSum;
    }

    // Double for floating-point fields, Long for integer fields; null when nothing matches.
    public Number max(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Number max = null;
        for (E row : select(null, null)) {
            Object value = RealmStore.read(row, field);
            if (value instanceof Number && (max == null || ((Number) value).doubleValue() > max.doubleValue())) {
                max = (Number) value;
            }
        }
        if (max == null) {
            return null;
        }
        return isFloating(field) ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    public E findFirst() {
        List<E> rows = select(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return results(new String[0], new Sort[0]);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        // Only direct fields of clazz are found here, so a linked path such as "owner.name", which
        // Realm follows, throws in this stub.
        RealmStore.field(clazz, fieldName);
        return results(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    // Runs at once on the calling thread: the results are already loaded when returned.
    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        // Unlike Realm, whose async results start unloaded and fill in later, these results never
        // pass through an unloaded state.
        return findAllSorted(fieldName, sortOrder);
    }

    private RealmQuery<E> add(String fieldName, Op op, Object value) {
        // No type check is made here, unlike Realm, which rejects a value whose type does not
        // match the field. Numbers of any kind compare by double value, so Integer 2 matches a
        // field holding 2.0.
        groups.get(groups.size() - 1).add(new Condition(RealmStore.field(clazz, fieldName), op, value));
        return this;
    }

    private RealmResults<E> results(String[] sortFields, Sort[] sortOrders) {
        realm.checkOpen();
        RealmQuery<E> frozen = new RealmQuery<>(realm, clazz);
        frozen.groups.clear();
        for (List<Condition> group : groups) {
            frozen.groups.add(new ArrayList<>(group));
        }
        return new RealmResults<>(realm, frozen, sortFields, sortOrders);
    }

    // The stored objects matching the conditions, in insertion order or sorted (nulls first).
    List<E> select(String[] sortFields, Sort[] sortOrders) {
        realm.checkOpen();
        List<E> rows = new ArrayList<>();
        for (RealmModel obj : realm.store.all(clazz)) {
            for (List<Condition> group : groups) {
                if (group.stream().allMatch(condition -> condition.test(obj))) {
                    rows.add(clazz.cast(obj));
                    break;
                }
            }
        }
        if (sortFields != null && sortFields.length > 0) {
            Comparator<E> order = null;
            for (int i = 0; i < sortFields.length; i++) {
                Field field = RealmStore.field(clazz, sortFields[i]);
                Comparator<E> byField = (a, b) -> compare(RealmStore.read(a, field), RealmStore.read(b, field));
                if (sortOrders[i] == Sort.DESCENDING) {
                    byField = byField.reversed();
                }
                order = order == null ? byField : order.thenComparing(byField);
            }
            rows.sort(order);
        }
        return rows;
    }

    private static boolean isFloating(Field field) {
        Class<?> type = field.getType();
        return type == double.class || type == float.class || type == Double.class || type == Float.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private enum Op { EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL }

    private static final class Condition {
        final Field field;
        final Op op;
        final Object value;

        Condition(Field field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean test(Object obj) {
            Object actual = RealmStore.read(obj, field);
            switch (op) {
                case EQUAL:
                    return same(actual, value);
                case NOT_EQUAL:
                    return !same(actual, value);
                default:
                    if (!(actual instanceof Number)) {
                        return false;
                    }
                    double x = ((Number) actual).doubleValue();
                    double y = ((Number) value).doubleValue();
                    return op == Op.GREATER ? x > y
                            : op == Op.GREATER_OR_EQUAL ? x >= y
                            : op == Op.LESS ? x < y
                            : x <= y;
            }
        }

        private static boolean same(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return Objects.equals(a, b);
        }
    }
}
