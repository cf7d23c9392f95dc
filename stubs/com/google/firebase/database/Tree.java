// Stand-in for Firebase Realtime Database's data store: the JVM-wide tree, push keys and listener delivery.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

// Nodes are TreeMaps (ordered by KEY_ORDER, never empty), Strings, Booleans, Longs and Doubles.
// A write copies the maps along its path, so a node once handed out never changes.
final class Tree {
    // Integer keys first, in numeric order, then the other keys as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = index(a);
        Integer ib = index(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static final Object LOCK = new Object();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root = initialRoot();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime = -1;

    private Tree() {
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static Integer index(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    // Firebase's order of values: null, false, true, numbers, strings, then maps; equal ranks of maps tie.
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    private static Object initialRoot() {
        return put(null, Arrays.asList(".info", "connected"), 0, Boolean.TRUE);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = newMap();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) node;
            copy.putAll(map);
        }
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static void write(List<String> path, Object value) {
        List<Runnable> events = new ArrayList<>();
        synchronized (LOCK) {
            // Any path is writable here, including .info/connected, whereas Firebase rejects
            // writes under .info; writing false there is what makes isConnected report false.
            root = put(root, path, 0, value);
            for (Registration registration : registrations) {
                registration.refresh(events);
            }
        }
        events.forEach(Tree::post);
    }

    static void reset() {
        synchronized (LOCK) {
            root = initialRoot();
            for (Registration registration : registrations) {
                registration.active = false;
            }
            registrations.clear();
        }
    }

    static void addListener(Query query, Object listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (LOCK) {
            Registration registration = new Registration(query, listener);
            registrations.add(registration);
            registration.refresh(events);
        }
        events.forEach(Tree::post);
    }

    static void readOnce(Query query, ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (LOCK) {
            snapshot = new DataSnapshot(query.key(), query.apply(get(root, query.path)));
        }
        post(() -> listener.onDataChange(snapshot));
    }

    static boolean connected() {
        synchronized (LOCK) {
            return Boolean.TRUE.equals(get(root, Arrays.asList(".info", "connected")));
        }
    }

    static void removeListener(Query query, Object listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> {
                boolean match = r.listener == listener && r.query.sameAs(query);
                if (match) {
                    r.active = false;
                }
                return match;
            });
        }
    }

    static String pushKey() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = lastRandom.length - 1;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i--] = 0;
                }
                if (i >= 0) {
                    lastRandom[i]++;
                }
            } else {
                for (int i = 0; i < lastRandom.length; i++) {
                    lastRandom[i] = random.nextInt(64);
                }
            }
            lastPushTime = now;
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            for (int i = 0; i < lastRandom.length; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
            }
            return new String(key);
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    // One persistent listener on one query; it remembers the value it last reported.
    private static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        private Object last;
        private boolean reported;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void refresh(List<Runnable> events) {
            Object now = query.apply(get(root, query.path));
            if (reported && Objects.equals(now, last)) {
                return;
            }
            if (listener instanceof ValueEventListener) {
                ValueEventListener valueListener = (ValueEventListener) listener;
                DataSnapshot snapshot = new DataSnapshot(query.key(), now);
                events.add(() -> {
                    if (active) {
                        valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                childEvents((ChildEventListener) listener, children(last), children(now), events);
            }
            last = now;
            reported = true;
        }

        /**
         * onChildMoved is never queued here, even when a write changes a child's place in the
         * query order, whereas Firebase reports such a move.
         */
        private void childEvents(ChildEventListener childListener, Map<String, Object> before,
                Map<String, Object> after, List<Runnable> events) {
            for (Map.Entry<String, Object> old : before.entrySet()) {
                if (!after.containsKey(old.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                    events.add(() -> {
                        if (active) {
                            childListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                String previousKey = previous;
                if (!before.containsKey(entry.getKey())) {
                    events.add(() -> {
                        if (active) {
                            childListener.onChildAdded(snapshot, previousKey);
                        }
                    });
                } else if (!Objects.equals(before.get(entry.getKey()), entry.getValue())) {
                    events.add(() -> {
                        if (active) {
                            childListener.onChildChanged(snapshot, previousKey);
                        }
                    });
                }
                previous = entry.getKey();
            }
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
        }
    }
}
