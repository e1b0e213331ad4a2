/*
 * Maps int keys to objects through two parallel arrays kept sorted by key, with the first size
 * slots in use and lookups done by ContainerHelpers.binarySearch. Removal only marks a slot with
 * the shared tombstone and sets gcPending; compact later squeezes the live entries together.
 * Lookups by key work with tombstones in place, while the index-based methods and size compact
 * first, so positions count only live entries. put appends cheaply when keys arrive in rising
 * order and otherwise falls back to insert.
 */
package app.util2;

public class SparseObjectArray<E> implements Cloneable {
    /**
     * Marker for a deleted slot, compared by identity so that no stored value can be mistaken for
     * it.
     */
    private static final Object tombstone = new Object();
    /**
     * True while tombstones may sit inside the first size slots.
     */
    private boolean gcPending = false;
    private int[] keys;
    private int size;
    private Object[] values;

    public SparseObjectArray() {
        this(10);
    }

    public SparseObjectArray(int initialCapacity) {
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_INTS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
        this.size = 0;
    }

    /**
     * Moves each live entry down over the tombstones, keeping key order, and clears each
     * moved-from value slot so it holds no stale reference. Afterwards size is the live count.
     * Example: keys 1, 2, 3 with 2 deleted end as keys 1, 3 and size 2.
     */
    private void compact() {
        int n = this.size;
        int keys[] = this.keys;
        Object values[] = this.values;
        int j = 0;
        for (int i = 0; i < n; i++) {
            Object value = values[i];
            if (value != tombstone) {
                if (i != j) {
                    keys[j] = keys[i];
                    values[j] = value;
                    values[i] = null;
                }
                j++;
            }
        }
        this.gcPending = false;
        this.size = j;
    }

    public void put(int key, E value) {
        int prevIndex = this.size;
        // Fast path when key is above the last key, since appending keeps the keys sorted. With
        // tombstones pending and no spare room, it goes through insert instead, which can compact
        // before growing.
        if ((prevIndex == 0 || key > this.keys[prevIndex - 1]) && (!this.gcPending || prevIndex < this.keys.length)) {
            if (prevIndex >= this.keys.length) {
                int newCapacity = ContainerHelpers.idealIntArraySize(prevIndex + 1);
                int[] newKeys = new int[newCapacity];
                Object[] newValues = new Object[newCapacity];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }
            this.keys[prevIndex] = key;
            this.values[prevIndex] = value;
            this.size = prevIndex + 1;
            return;
        }
        insert(key, value);
    }

    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.size = 0;
        this.gcPending = false;
    }

    @Override
    public SparseObjectArray<E> clone() {
        try {
            // super.clone copies size and gcPending. The two arrays are cloned so the copies don't
            // share them, though the stored values themselves are shared.
            SparseObjectArray<E> clone = (SparseObjectArray) super.clone();
            clone.keys = (int[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    /**
     * Only marks the slot, so size and indices stay unchanged until the next compaction. Deleting
     * an absent or already deleted key does nothing.
     */
    public void delete(int key) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (i >= 0 && this.values[i] != tombstone) {
            this.values[i] = tombstone;
            this.gcPending = true;
        }
    }

    public E get(int key) {
        return getOrDefault(key, null);
    }

    public E getOrDefault(int key, E valueIfKeyNotFound) {
        // Binary search over the raw slots works with tombstones present because they keep their
        // keys, so no compaction is needed here.
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (i < 0 || this.values[i] == tombstone) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    public int indexOfKey(int key) {
        if (this.gcPending) {
            compact();
        }
        return ContainerHelpers.binarySearch(this.keys, this.size, key);
    }

    public int keyAt(int index) {
        if (this.gcPending) {
            compact();
        }
        return this.keys[index];
    }

    /**
     * Stores value under key and replaces any existing value. This includes one marked deleted,
     * which revives the key.
     */
    public void insert(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        // A negative search result is treated as the complement of the position where key belongs.
        i = ~i;
        // If that position holds a tombstone, its key is the next larger one, so reusing the slot
        // keeps the order without shifting or growing.
        if (i >= this.size || this.values[i] != tombstone) {
            if (this.gcPending && this.size >= this.keys.length) {
                // Compacting can free enough room to avoid growing, but it moves entries, so the
                // insertion point is searched for again.
                compact();
                i = ~ContainerHelpers.binarySearch(this.keys, this.size, key);
            }
            if (this.size >= this.keys.length) {
                int newCapacity = ContainerHelpers.idealIntArraySize(this.size + 1);
                int[] newKeys = new int[newCapacity];
                Object[] newValues = new Object[newCapacity];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }
            // Shifts the entries from i onward one place right to open slot i.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }
        } else {
            this.keys[i] = key;
            this.values[i] = value;
            return;
        }
        this.keys[i] = key;
        this.values[i] = value;
        this.size++;
    }

    /**
     * Thanks to the compaction, index counts live entries only; the entry then becomes a tombstone
     * as in delete.
     */
    public void removeAt(int index) {
        if (this.gcPending) {
            compact();
        }
        this.values[index] = tombstone;
        this.gcPending = true;
    }

    public int size() {
        if (this.gcPending) {
            compact();
        }
        return this.size;
    }

    public E valueAt(int index) {
        if (this.gcPending) {
            compact();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        // size() above has already compacted, so keyAt and valueAt don't reorder anything during
        // the loop.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A value that is this array itself prints as "(this Map)" instead of recursing into
            // its own toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
