/*
 * Keeps a set of ints split into 256 buckets by the low byte. Each bucket is a sorted array
 * created and grown on demand, and counts holds how many of its leading slots are in use. Both add
 * and contains binary-search only that used prefix.
 */
package org.kefirsf.bb.util;

public final class IntSet {

    public final int[][] buckets = new int[256][];
    public final int[] counts = new int[256];

    public void add(int i) {
        // For example, 0x1234 lands in bucket 0x34 (52).
        final int bucket = bucketIndex(i);
        int[] set = buckets[bucket];
        if (set == null) {
            set = new int[16];
            buckets[bucket] = set;
            set[0] = i;
            counts[bucket]++;
            return;
        }
        else {
            final int count = counts[bucket];
            // The array is doubled when full, before insertion, so slot count exists for the
            // shifted tail.
            if (count >= set.length) {
                int[] newSet = new int[2 * set.length];
                System.arraycopy(set, 0, newSet, 0, set.length);
                buckets[bucket] = newSet;
                set = newSet;
            }
            final int index = binarySearch(set, count, i);
            // A non-negative index means the value is already present, so duplicates change
            // nothing.
            if (index < 0) {
                // Decodes the insertion point and shifts larger values right. For example, with
                // [2,5,9] and count 3, adding 4 gives index -2, so addIndex is 1; 4 goes to slot
                // 1, 5 to slot 2 and 9 to slot 3.
                int addIndex = -index - 1, current = i, replace;
                while (addIndex < count) {
                    replace = current;
                    current = set[addIndex];
                    set[addIndex] = replace;
                    addIndex++;
                }
                set[count] = current;
                counts[bucket]++;
            }
        }
    }

    public boolean contains(int i) {
        final int bucket = bucketIndex(i);
        if (counts[bucket] > 0) {
            return binarySearch(buckets[bucket], counts[bucket], i) >= 0;
        }
        return false;
    }

    public static int bucketIndex(int i) {
        // Negative values also map into 0..255; for example, -1 gives 255.
        return i & 0xFF;
    }

    public static int binarySearch(int[] array, int size, int key) {
        int low = 0;
        int high = size - 1;

        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows.
            int mid = (low + high) >>> 1;
            int midVal = array[mid];

            if (midVal < key)
                low = mid + 1;
            else if (midVal > key)
                high = mid - 1;
            else
                return mid; // key found
        }
        // Encodes the insertion point as -(point + 1), so the result is negative even when the
        // point is 0.
        return -(low + 1); // key not found.
    }

}
