/*
 * Growable list of primitive doubles kept in an array whose first count slots hold the elements,
 * with boxing only at the Object-based List methods. Mutators call ensureMutable first, bump
 * modCount, and grow the array when it is full. Bulk appends from another DoubleArrayList copy the
 * arrays directly instead of adding one element at a time. Equality and hashing use each element's
 * raw bit pattern, while contains and indexOf use numeric ==.
 */
package app.analytics;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class DoubleArrayList extends AbstractProtoList implements RandomAccess, RandomAccessList {
    /**
     * Shared empty instance over a zero-length array, made immutable in the static block before
     * any caller can reach it.
     */
    public static final DoubleArrayList EMPTY;
    /**
     * Only indices below count are elements; slots from count up to the array length are spare
     * capacity.
     */
    public double[] elements;
    public int count;

    static {
        DoubleArrayList doubleArrayList = new DoubleArrayList(new double[0], 0);
        EMPTY = doubleArrayList;
        doubleArrayList.makeImmutable();
    }

    public DoubleArrayList() {
        this(new double[10], 0);
    }

    /**
     * Adopts the given array without copying it; size must not exceed the array's length, because
     * checkIndex only tests against count.
     */
    public DoubleArrayList(double[] elements, int size) {
        this.elements = elements;
        this.count = size;
    }

    @Override
    public final ProtoList mutableCopyWithCapacity(int newCapacity) {
        // A capacity below count would drop elements, so it is rejected; for example, count 5 with
        // capacity 8 gives a copy with 3 spare slots.
        if (newCapacity < this.count) {
            throw new IllegalArgumentException();
        }
        return new DoubleArrayList(Arrays.copyOf(this.elements, newCapacity), this.count);
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    /**
     * Builds text such as Index:7, Size:3 for bounds errors.
     */
    public final String makeIndexMessage(int index) {
        int size = this.count;
        StringBuilder sb = new StringBuilder(35);
        sb.append("Index:");
        sb.append(index);
        sb.append(", Size:");
        sb.append(size);
        return sb.toString();
    }

    public final void checkIndex(int index) {
        // Valid indices run from 0 to count minus 1; get, set and remove rely on this check.
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException(makeIndexMessage(index));
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        ensureMutable();
        ProtoChecks.checkNotNull(collection);
        // Any other collection goes through the inherited element-by-element path.
        if (!(collection instanceof DoubleArrayList)) {
            return super.addAll(collection);
        }
        DoubleArrayList doubleArrayList = (DoubleArrayList) collection;
        int otherSize = doubleArrayList.count;
        if (otherSize == 0) {
            return false;
        }
        int currentSize = this.count;
        // Checks that the int sum cannot overflow before newSize is computed; for example, count 3
        // plus 4 needs 7 slots, so an array of length 5 is grown to exactly 7.
        if (Integer.MAX_VALUE - currentSize < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = currentSize + otherSize;
        double[] array = this.elements;
        if (newSize > array.length) {
            this.elements = Arrays.copyOf(array, newSize);
        }
        System.arraycopy(doubleArrayList.elements, 0, this.elements, this.count, doubleArrayList.count);
        this.count = newSize;
        this.modCount++;
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DoubleArrayList)) {
            return super.equals(obj);
        }
        DoubleArrayList doubleArrayList = (DoubleArrayList) obj;
        if (this.count != doubleArrayList.count) {
            return false;
        }
        double[] otherElements = doubleArrayList.elements;
        for (int i = 0; i < this.count; i++) {
            // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 apart from -0.0, which
            // matches what hashCode hashes.
            if (Double.doubleToLongBits(this.elements[i]) != Double.doubleToLongBits(otherElements[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int i) {
        checkIndex(i);
        return Double.valueOf(this.elements[i]);
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        for (int index = 0; index < this.count; index++) {
            hash = (hash * 31) + ProtoChecks.hashLong(Double.doubleToLongBits(this.elements[index]));
        }
        return hash;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Double)) {
            return -1;
        }
        double doubleValue = ((Double) obj).doubleValue();
        int size = this.count;
        for (int index = 0; index < size; index++) {
            // Numeric == means a NaN argument is never found, while 0.0 also matches -0.0.
            if (this.elements[index] == doubleValue) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final Object remove(int i) {
        ensureMutable();
        checkIndex(i);
        double[] array = this.elements;
        double removed = array[i];
        int size = this.count;
        // Removing the last element needs no shift; otherwise the tail moves left one place, so
        // count 4 and i 1 move the elements at 2 and 3 down to 1 and 2.
        if (i < size - 1) {
            System.arraycopy(array, i + 1, array, i, (size - i) - 1);
        }
        this.count--;
        this.modCount++;
        return Double.valueOf(removed);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        ensureMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        double[] array = this.elements;
        // Moves everything from toIndex onward down to fromIndex; for example, count 5 and range 1
        // to 3 copy two elements and leave count at 3.
        System.arraycopy(array, toIndex, array, fromIndex, this.count - toIndex);
        this.count -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int i, Object obj) {
        double doubleValue = ((Double) obj).doubleValue();
        ensureMutable();
        checkIndex(i);
        double[] array = this.elements;
        double previous = array[i];
        array[i] = doubleValue;
        return Double.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final void add(int i, Object obj) {
        double doubleValue = ((Double) obj).doubleValue();
        ensureMutable();
        if (i >= 0) {
            int size = this.count;
            if (i <= size) {
                double[] array = this.elements;
                // With spare room the tail shifts right in place; when the array is full, a larger
                // one is built by copying around a one-slot gap at i.
                if (size < array.length) {
                    System.arraycopy(array, i, array, i + 1, size - i);
                } else {
                    double[] grown = new double[((size * 3) / 2) + 1];
                    System.arraycopy(array, 0, grown, 0, i);
                    System.arraycopy(this.elements, i, grown, i + 1, this.count - i);
                    this.elements = grown;
                }
                this.elements[i] = doubleValue;
                this.count++;
                this.modCount++;
                return;
            }
        }
        throw new IndexOutOfBoundsException(makeIndexMessage(i));
    }

    @Override
    public final boolean add(Object obj) {
        addDouble(((Double) obj).doubleValue());
        return true;
    }

    public final void addDouble(double value) {
        ensureMutable();
        int size = this.count;
        double[] array = this.elements;
        // A full array grows to size times 3 over 2 plus 1, so length 0 becomes 1 and length 10
        // becomes 16.
        if (size == array.length) {
            double[] grown = new double[((size * 3) / 2) + 1];
            System.arraycopy(array, 0, grown, 0, size);
            this.elements = grown;
        }
        double[] target = this.elements;
        int index = this.count;
        this.count = index + 1;
        target[index] = value;
    }
}
