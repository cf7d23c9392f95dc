// Stand-in for Realm's OrderedCollectionChangeSet: what changed in a live collection between two deliveries.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the range getters exist here. Realm also offers getDeletions, getInsertions and getChanges
 * as arrays of indices.
 */
public class OrderedCollectionChangeSet {
    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    private OrderedCollectionChangeSet(Range[] deletions, Range[] insertions, Range[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    // Deletion ranges use indices of the previous state.
    public Range[] getDeletionRanges() {
        return deletions;
    }

    // Insertion ranges use indices of the new state.
    public Range[] getInsertionRanges() {
        return insertions;
    }

    // Change ranges use indices of the new state.
    public Range[] getChangeRanges() {
        return changes;
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }

    public static class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }

    // Compares two states of a collection by object identity. Objects that keep their relative
    // order (the longest such run) stay; every other old object is a deletion and every other new
    // object an insertion, so a moved object shows as one of each. A staying object whose field
    // values differ from its old snapshot is a change.
    static OrderedCollectionChangeSet between(List<?> oldRows, List<Object[]> oldValues,
                                              List<?> newRows, List<Object[]> newValues) {
        Map<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < oldRows.size(); i++) {
            oldIndex.put(oldRows.get(i), i);
        }
        List<Integer> commonNew = new ArrayList<>();
        List<Integer> commonOld = new ArrayList<>();
        for (int j = 0; j < newRows.size(); j++) {
            Integer i = oldIndex.get(newRows.get(j));
            if (i != null) {
                commonNew.add(j);
                commonOld.add(i);
            }
        }
        boolean[] keptOld = new boolean[oldRows.size()];
        boolean[] keptNew = new boolean[newRows.size()];
        for (int k : longestIncreasingRun(commonOld)) {
            keptOld[commonOld.get(k)] = true;
            keptNew[commonNew.get(k)] = true;
        }
        List<Integer> deleted = new ArrayList<>();
        for (int i = 0; i < keptOld.length; i++) {
            if (!keptOld[i]) {
                deleted.add(i);
            }
        }
        List<Integer> inserted = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        for (int j = 0; j < keptNew.length; j++) {
            if (!keptNew[j]) {
                inserted.add(j);
            } else if (!Arrays.equals(oldValues.get(oldIndex.get(newRows.get(j))), newValues.get(j))) {
                changed.add(j);
            }
        }
        return new OrderedCollectionChangeSet(ranges(deleted), ranges(inserted), ranges(changed));
    }

    // Positions in values of one longest strictly increasing subsequence.
    private static List<Integer> longestIncreasingRun(List<Integer> values) {
        int n = values.size();
        int[] tails = new int[n];
        int[] previous = new int[n];
        int length = 0;
        for (int k = 0; k < n; k++) {
            int low = 0;
            int high = length;
            while (low < high) {
                int mid = (low + high) / 2;
                if (values.get(tails[mid]) < values.get(k)) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            previous[k] = low > 0 ? tails[low - 1] : -1;
            tails[low] = k;
            if (low == length) {
                length++;
            }
        }
        List<Integer> run = new ArrayList<>();
        for (int k = length > 0 ? tails[length - 1] : -1; k >= 0; k = previous[k]) {
            run.add(0, k);
        }
        return run;
    }

    private static Range[] ranges(List<Integer> sortedIndices) {
        List<Range> ranges = new ArrayList<>();
        int start = -1;
        int length = 0;
        for (int index : sortedIndices) {
            if (start >= 0 && index == start + length) {
                length++;
            } else {
                if (start >= 0) {
                    ranges.add(new Range(start, length));
                }
                start = index;
                length = 1;
            }
        }
        if (start >= 0) {
            ranges.add(new Range(start, length));
        }
        return ranges.toArray(new Range[0]);
    }
}
