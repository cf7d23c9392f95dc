// Stand-in for Firebase Realtime Database's Query: ordering, string bounds and listeners on a path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final List<String> path;
    private final boolean ordered;
    private final String orderChild;
    private final String start;
    private final String end;

    Query(List<String> path) {
        this(path, false, null, null, null);
    }

    private Query(List<String> path, boolean ordered, String orderChild, String start, String end) {
        this.path = path;
        this.ordered = ordered;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
    }

    /**
     * Calling an orderBy method or a bound a second time silently replaces the earlier choice
     * here, whereas Firebase throws instead.
     */
    public Query orderByChild(String child) {
        return new Query(path, true, child, start, end);
    }

    public Query orderByKey() {
        return new Query(path, true, null, start, end);
    }

    /**
     * Without an orderBy call, bounds here compare keys, whereas Firebase's default order for them
     * is by priority.
     */
    public Query startAt(String value) {
        return new Query(path, true, orderChild, value, end);
    }

    public Query endAt(String value) {
        return new Query(path, true, orderChild, start, value);
    }

    public Query equalTo(String value) {
        return new Query(path, true, orderChild, value, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.addListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.readOnce(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.removeListener(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && ordered == other.ordered && Objects.equals(orderChild, other.orderChild)
                && Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }

    // The node at this query's path, with its children ordered and filtered when the query asks for it.
    @SuppressWarnings("unchecked")
    Object apply(Object node) {
        if (!ordered) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        entries.removeIf(e -> (start != null && compareTo(e, start) < 0) || (end != null && compareTo(e, end) > 0));
        entries.sort((a, b) -> {
            int c = orderChild == null ? 0 : Tree.compareValues(childValue(a), childValue(b));
            return c != 0 ? c : Tree.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (entries.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    private int compareTo(Map.Entry<String, Object> entry, String bound) {
        return orderChild == null ? Tree.KEY_ORDER.compare(entry.getKey(), bound)
                : Tree.compareValues(childValue(entry), bound);
    }

    private Object childValue(Map.Entry<String, Object> entry) {
        return Tree.get(entry.getValue(), Tree.split(orderChild));
    }
}
