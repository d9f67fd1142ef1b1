package app.collections;

/**
 * SparseIntMap maps integers to Objects. Unlike a normal array of Objects, there can be gaps in the indices. It
 * avoids auto-boxing keys and its data structure doesn't rely on an extra entry object for each mapping.
 */
public class SparseIntMap<E> implements Cloneable {
    /**
     * Values equal to this marker are deleted slots; they keep their key so the sorted order holds
     * until compact() squeezes them out.
     */
    private static final Object DELETED_MARKER = new Object();

    /**
     * Set when a slot may hold the deleted marker; every index-based accessor compacts first so
     * positions match live mappings only.
     */
    private boolean needsCompaction = false;

    private int[] keys;
    private Object[] values;
    private int count;

    /**
     * Constructs a new {@link SparseIntMap} containing no mappings.
     */
    public SparseIntMap() {
        this(10);
    }

    /**
     * Slides live entries left over deleted slots, keeping key order; count shrinks to the number
     * of live entries.
     */
    private void compact() {
        int readIndex = 0;
        int writeIndex = 0;
        final int count = this.count;
        final int[] keys = this.keys;
        final Object[] values = this.values;
        final Object deletedMarker = DELETED_MARKER;

        for (int i = 0; i < count; i++) {
            final Object value = values[i];
            if (value != deletedMarker) {
                // When no slot has been skipped yet, read and write point at the same entry and
                // nothing moves.
                if (writeIndex != readIndex) {
                    keys[writeIndex] = keys[readIndex];
                    values[writeIndex] = value;

                    // Clear the slot that was moved from.
                    values[readIndex] = null;
                }
                writeIndex++;
            }
            readIndex++;
        }

        // Compacting an empty or already dense map leaves count unchanged and just clears the
        // flag.
        this.needsCompaction = false;
        this.count = writeIndex;
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping from the specified
     * key if there was one. Keys larger than all the others in the collection are appended directly; any other key
     * is handled by {@link #insert(int, E)}.
     *
     * @param key   The integer key to add to the collection
     * @param value The object to associate with the key
     * @see #insert(int, E)
     */
    public void put(final int key, final E value) {
        final int count = this.count;

        // We can append to the end of the array, and the keys stay sorted, in this case.
        if (count == 0 || key > this.keys[count - 1]) {
            // Compacts only when the arrays are full, so deleted slots are reclaimed before paying
            // for growth.
            if (this.needsCompaction && count >= this.keys.length) {
                compact();
            }

            final int index = this.count;
            if (index >= this.keys.length) {
                // Grow the arrays, because there is no room left.
                final int newArraySize = ArrayHelpers.idealIntArraySize(index + 1);
                final int[] newKeys = new int[newArraySize];
                final Object[] newValues = new Object[newArraySize];

                // Copies the whole old arrays, so entries past count come along too.
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);

                this.keys = newKeys;
                this.values = newValues;
            }

            this.keys[index] = key;
            this.values[index] = value;
            // The new entry is written after any compaction, so index is re-read from this.count
            // rather than the local count.
            this.count = index + 1;
        } else {
            insert(key, value);
        }
    }

    /**
     * Clear the collection.
     */
    public void clear() {
        final int n = this.count;
        final Object[] values = this.values;

        // Nulls out values up to count so the arrays stop holding references; the arrays
        // themselves keep their capacity.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.count = 0;
        this.needsCompaction = false;
    }

    @Override
    public SparseIntMap<E> clone() {
        SparseIntMap<E> clone = null;

        try {
            // The arrays are copied so the clone and original never share storage; the values
            // themselves are shared.
            clone = (SparseIntMap<E>) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (final CloneNotSupportedException cnse) {
            // Cannot happen since the class implements Cloneable.
            throw new AssertionError(cnse);
        }

        return clone;
    }

    /**
     * Returns the value mapped to the key, or null if there is none.
     */
    public E get(final int key) {
        return getOrDefault(key, null);
    }

    /**
     * Returns the value mapped to the key, or the default value if there is none.
     */
    public E getOrDefault(final int key, final E defaultValue) {
        // Search covers only the first count keys; slots past count are ignored.
        final int index = ArrayHelpers.binarySearch(this.keys, this.count, key);

        // A key can be found yet map to the deleted marker; that counts as absent.
        if (index >= 0 && this.values[index] != DELETED_MARKER) {
            return (E) this.values[index];
        }
        return defaultValue;
    }

    /**
     * Returns the index for which {@link #valueAt} would return the specified value, or -1 if no such index exists.
     * Identity (==) comparison is performed between the values rather than calling {@link #equals}.
     */
    public int indexOfValue(final E value) {
        // Compacting first makes the returned index match keyAt() and valueAt().
        if (this.needsCompaction) {
            compact();
        }

        for (int i = 0; i < this.count; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the integer key stored at the indicated index in the collection.
     *
     * @param index Which index to return the key for
     * @return The key at the given index
     */
    public int keyAt(final int index) {
        if (this.needsCompaction) {
            compact();
        }
        return this.keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping from the specified
     * key if there was one.
     *
     * @param key   The integer key to add to the collection
     * @param value The object to associate with the key
     */
    public void insert(final int key, final E value) {
        // A found key is overwritten in place, even if its slot held the deleted marker.
        final int index = ArrayHelpers.binarySearch(this.keys, this.count, key);
        if (index >= 0) {
            this.values[index] = value;
        } else {
            // For a missing key, binarySearch() returns the bitwise complement of the insertion point.
            int keyIndex = ~index;

            // Reusing a deleted slot at the insertion point keeps order: the key is above its left
            // neighbour and below the deleted slot's old key.
            if (keyIndex < this.count && this.values[keyIndex] == DELETED_MARKER) {
                // The slot the key goes in is currently holding a deleted value, so the key can go in this slot even
                // without growing.

                this.keys[keyIndex] = key;
                this.values[keyIndex] = value;
                return;
            }

            if (this.needsCompaction && this.count >= this.keys.length) {
                compact();

                // When compaction occurs, the sort order of the keys is not changed, but it's likely that the
                // keys at keyIndex and beyond have changed slots. So we need to do the search again.
                keyIndex = ~ArrayHelpers.binarySearch(this.keys, this.count, key);
            }

            // Grows to idealIntArraySize(count + 1), so at least one free slot follows.
            if (this.count >= this.keys.length) {
                // Grow the arrays, because there is no room left.
                final int n = this.count + 1;
                final int arraySize = ArrayHelpers.idealIntArraySize(n);
                final int[] newKeys = new int[arraySize];
                final Object[] newValues = new Object[arraySize];

                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);

                this.keys = newKeys;
                this.values = newValues;
            }

            // Shifts the tail right by one to open keyIndex; with keyIndex == count nothing moves.
            final int numberToMove = this.count - keyIndex;
            if (numberToMove != 0) {
                System.arraycopy(this.keys, keyIndex, this.keys, keyIndex + 1, numberToMove);
                System.arraycopy(this.values, keyIndex, this.values, keyIndex + 1, this.count - keyIndex);
            }

            this.keys[keyIndex] = key;
            this.values[keyIndex] = value;
            this.count++;
        }
    }

    /**
     * Returns the number of key-value mappings in the collection.
     *
     * @return The number of mappings in the collection
     */
    public int size() {
        if (this.needsCompaction) {
            compact();
        }
        return this.count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the value from the <code>index</code>th
     * key-value mapping that this map stores.
     * <p>
     * The values corresponding to indices in ascending order are associated with keys in ascending order.
     * </p>
     *
     * @param index The index to return the value for
     * @return The value at the given index
     */
    public E valueAt(final int index) {
        if (this.needsCompaction) {
            compact();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts, so the loop below sees live entries only.
        if (size() <= 0) {
            return "{}";
        }

        final StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            final int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            final E value = valueAt(i);
            // A map holding itself prints a marker instead of recursing forever.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');

        return buffer.toString();
    }

    /**
     * Creates a new SparseIntMap containing no mappings that will not require any additional memory allocation to
     * store the specified number of mappings. If you supply an initial capacity of 0, the map will be initialized
     * with a light-weight representation not requiring any additional array allocations.
     */
    public SparseIntMap(final int initialCapacity) {
        // Capacity 0 shares empty arrays; the first put() then grows them.
        if (initialCapacity == 0) {
            this.keys = ArrayHelpers.EMPTY_INTS;
            this.values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            final int n = ArrayHelpers.idealIntArraySize(initialCapacity);
            this.keys = new int[n];
            this.values = new Object[n];
        }
    }
}
