/*
 * Schema helper for list-valued fields found at a given offset inside a message object, fetched
 * with d3_2.k and handed back with d3_2.x. makeImmutable freezes a field's list or replaces it
 * with a read-only form. mergeListField first gives the target a list that can be appended to,
 * then adds the source's elements.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.d3_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MergeSchema extends SchemaBase {
    /**
     * Runtime class of the JDK's unmodifiable wrapper, used to recognise lists that are already
     * wrapped.
     */
    public static final Class<?> UNMODIFIABLE_LIST_CLASS = Collections.unmodifiableList(Collections.emptyList()).getClass();

    public MergeSchema(SchemaMarker marker) {
        super(null);
    }

    @Override
    public final void makeImmutable(Object obj, long offset) {
        List list = (List) d3_2.k(obj, offset);
        if (list instanceof ValueList) {
            // A ValueList is replaced by its unmodifiable view.
            list = ((ValueList) list).asUnmodifiableList();
        } else {
            // A list that is already of this wrapper class needs no change and is not written
            // back.
            if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(list.getClass())) {
                return;
            }
            // Proto lists are frozen in place, so the field keeps the same list object.
            if (list instanceof RandomAccessList && list instanceof ProtoList) {
                ProtoList protoList = (ProtoList) list;
                if (protoList.isMutable()) {
                    protoList.makeImmutable();
                }
                return;
            }
            list = Collections.unmodifiableList(list);
        }
        d3_2.x(obj, offset, list);
    }

    @Override
    public final <E> void mergeListField(Object target, Object movingMessage, long offset) {
        List sourceList = (List) d3_2.k(movingMessage, offset);
        int size = sourceList.size();
        List targetList = (List) d3_2.k(target, offset);
        // An empty target gets a fresh list sized for the source, whose type follows the old
        // list's kind.
        if (targetList.isEmpty()) {
            if (targetList instanceof ValueList) {
                targetList = new LazyArrayList(size);
            } else if ((targetList instanceof RandomAccessList) && (targetList instanceof ProtoList)) {
                targetList = ((ProtoList) targetList).mutableCopyWithCapacity(size);
            } else {
                targetList = new ArrayList(size);
            }
            d3_2.x(target, offset, targetList);
        } else {
            // A non-empty wrapped or read-only target is copied into a growable list sized for
            // both lists; an immutable proto list gets a mutable copy instead.
            if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(targetList.getClass())) {
                ArrayList arrayList = new ArrayList(targetList.size() + size);
                arrayList.addAll(targetList);
                d3_2.x(target, offset, arrayList);
                targetList = arrayList;
            } else if (targetList instanceof ReadOnlyList) {
                LazyArrayList lazyArrayList = new LazyArrayList(targetList.size() + size);
                lazyArrayList.addAll(lazyArrayList.size(), (ReadOnlyList) targetList);
                d3_2.x(target, offset, lazyArrayList);
                targetList = lazyArrayList;
            } else if ((targetList instanceof RandomAccessList) && (targetList instanceof ProtoList)) {
                ProtoList protoList = (ProtoList) targetList;
                if (!protoList.isMutable()) {
                    targetList = protoList.mutableCopyWithCapacity(targetList.size() + size);
                    d3_2.x(target, offset, targetList);
                }
            }
        }
        int targetSize = targetList.size();
        int sourceSize = sourceList.size();
        if (targetSize > 0 && sourceSize > 0) {
            targetList.addAll(sourceList);
        }
        // When the target was empty, the source list itself is stored in the target field,
        // replacing the fresh list made above; for example, target [x] with source [a] ends as [x,
        // a], while an empty target ends holding the source's own list.
        if (targetSize > 0) {
            sourceList = targetList;
        }
        d3_2.x(target, offset, sourceList);
    }
}
