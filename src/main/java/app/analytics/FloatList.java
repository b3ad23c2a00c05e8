/*
 * Growable list of primitive floats: values holds the elements and size counts how many slots are
 * in use, so capacity can exceed size. Boxed List methods unbox into the float array, and mutators
 * call ensureMutable first and bump modCount so iterators inherited from AbstractList can detect
 * changes. EMPTY is a shared zero-length instance.
 */
package app.analytics;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class FloatList extends AbstractProtoList implements RandomAccess, RandomAccessList {
    /**
     * Made immutable in the static initializer below so it can be shared; mutators on it go
     * through ensureMutable.
     */
    public static final FloatList EMPTY = new FloatList(new float[0], 0);
    public float[] values;
    public int size;

    public FloatList() {
        // Starts with room for ten elements and none in use.
        this(new float[10], 0);
    }

    public FloatList(float[] fArr, int i) {
        this.values = fArr;
        this.size = i;
    }

    /**
     * Builds text such as "Index:5, Size:3" for a bad index 5 on a three-element list.
     */
    public final String outOfBoundsMessage(int i) {
        int i2 = this.size;
        StringBuilder sb = new StringBuilder(35);
        sb.append("Index:");
        sb.append(i);
        sb.append(", Size:");
        sb.append(i2);
        return sb.toString();
    }

    public final void checkIndex(int i) {
        // Checks against size, not the array length, so slots past size are never readable.
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(i));
        }
    }

    @Override // app.analytics.AbstractProtoList
    public final boolean addAll(Collection collection) {
        ensureMutable();
        ProtoChecks.checkNotNull(collection);
        // Other collections go element by element through the superclass; only a FloatList is
        // copied in bulk.
        if (!(collection instanceof FloatList)) {
            return super.addAll(collection);
        }
        FloatList floatList = (FloatList) collection;
        int i = floatList.size;
        if (i == 0) {
            return false;
        }
        int i2 = this.size;
        // Guards against int overflow of the combined size; if size plus the other size would pass
        // Integer.MAX_VALUE, the method throws OutOfMemoryError.
        if (Integer.MAX_VALUE - i2 >= i) {
            int i3 = i2 + i;
            float[] fArr = this.values;
            if (i3 > fArr.length) {
                // Grows to exactly the needed length, e.g. 8 plus 5 elements into a 10-slot array
                // gives 13 slots.
                this.values = Arrays.copyOf(fArr, i3);
            }
            System.arraycopy(floatList.values, 0, this.values, this.size, floatList.size);
            this.size = i3;
            modCount++;
            return true;
        }
        throw new OutOfMemoryError();
    }

    @Override // java.util.AbstractList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override // java.util.AbstractList, app.analytics.ProtoList
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatList)) {
            return super.equals(obj);
        }
        FloatList floatList = (FloatList) obj;
        if (this.size != floatList.size) {
            return false;
        }
        float[] fArr = floatList.values;
        for (int i = 0; i < this.size; i++) {
            // Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0; hashCode uses
            // the same bits, so equal lists hash alike.
            if (Float.floatToIntBits(this.values[i]) != Float.floatToIntBits(fArr[i])) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.AbstractList, app.analytics.ProtoList, app.analytics.AbstractProtoList, java.util.List
    public final Object get(int i) {
        checkIndex(i);
        return Float.valueOf(this.values[i]);
    }

    @Override // java.util.AbstractList, app.analytics.ProtoList
    public final int hashCode() {
        int i = 1;
        for (int i2 = 0; i2 < this.size; i2++) {
            i = (i * 31) + Float.floatToIntBits(this.values[i2]);
        }
        return i;
    }

    @Override // java.util.AbstractList, java.util.List
    public final int indexOf(Object obj) {
        if (!(obj instanceof Float)) {
            return -1;
        }
        float floatValue = ((Float) obj).floatValue();
        int size2 = size();
        for (int i = 0; i < size2; i++) {
            // Unlike equals, this uses ==, so NaN is never found and -0.0 matches 0.0.
            if (this.values[i] == floatValue) {
                return i;
            }
        }
        return -1;
    }

    @Override // app.analytics.ProtoList, java.util.List
    public final void add(int i, Object obj) {
        // The cast throws ClassCastException for a non-Float and unboxing throws
        // NullPointerException for null, both before the list is touched.
        float floatValue = (Float) obj;
        ensureMutable();
        int i2 = this.size;
        if (i < 0 || i > i2) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(i));
        }
        float[] fArr = this.values;
        if (i2 < fArr.length) {
            System.arraycopy(fArr, i, fArr, i + 1, i2 - i);
        } else {
            // When the array is full it grows by half plus one, e.g. 10 becomes 16, copying the
            // prefix and suffix around the gap in one pass.
            float[] fArr2 = new float[(((i2 * 3) / 2) + 1)];
            System.arraycopy(fArr, 0, fArr2, 0, i);
            System.arraycopy(this.values, i, fArr2, i + 1, this.size - i);
            this.values = fArr2;
        }
        this.values[i] = floatValue;
        this.size++;
        modCount++;
    }

    @Override // app.analytics.ProtoList
    public final ProtoList mutableCopyWithCapacity(int i) {
        // The new capacity must hold every current element; the result is a new list with its own
        // array.
        if (i >= this.size) {
            return new FloatList(Arrays.copyOf(this.values, i), this.size);
        }
        throw new IllegalArgumentException();
    }

    @Override // java.util.AbstractList, app.analytics.ProtoList
    public final Object remove(int i) {
        ensureMutable();
        checkIndex(i);
        float[] fArr = this.values;
        float f = fArr[i];
        if (i < size() - 1) {
            // Removing the last element needs no shift; otherwise later elements move left by one.
            System.arraycopy(fArr, i + 1, fArr, i, (size() - i) - 1);
        }
        this.size--;
        modCount++;
        return Float.valueOf(f);
    }

    @Override // java.util.AbstractList
    public final void removeRange(int i, int i2) {
        ensureMutable();
        if (i2 >= i) {
            float[] fArr = this.values;
            System.arraycopy(fArr, i2, fArr, i, this.size - i2);
            this.size -= i2 - i;
            modCount++;
            return;
        }
        throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    @Override // app.analytics.ProtoList
    public final Object set(int i, Object obj) {
        // set leaves modCount unchanged because the size stays the same.
        float floatValue = ((Float) obj).floatValue();
        ensureMutable();
        checkIndex(i);
        float[] fArr = this.values;
        float f = fArr[i];
        fArr[i] = floatValue;
        return Float.valueOf(f);
    }

    public final int size() {
        return this.size;
    }

    @Override // app.analytics.ProtoList, java.util.Collection, java.util.List
    public final boolean add(Object obj) {
        addFloat(((Float) obj).floatValue());
        return true;
    }

    public final void addFloat(float f) {
        ensureMutable();
        int i = this.size;
        float[] fArr = this.values;
        if (i == fArr.length) {
            // Growth from an empty array goes 0 to 1, then 1 to 2, then 2 to 4, following
            // size*3/2+1.
            float[] fArr2 = new float[(((i * 3) / 2) + 1)];
            System.arraycopy(fArr, 0, fArr2, 0, i);
            this.values = fArr2;
        }
        float[] fArr3 = this.values;
        int i2 = this.size;
        this.size = i2 + 1;
        fArr3[i2] = f;
    }

    static {
        EMPTY.makeImmutable();
    }
}
