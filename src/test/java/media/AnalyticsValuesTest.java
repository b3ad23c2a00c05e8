/*
 * Checks measurement value types in isolation, without Robolectric. A primitive double list is
 * grown past its start size, edited and frozen, and ValueConverter turns Java maps, lists and
 * numbers into script values that ArithmeticFunction then evaluates by operation name. The last
 * test reaches a list field by its raw memory offset and has MergeSchema freeze the list in place.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import app.analytics.ArithmeticFunction;
import app.analytics.DoubleArrayList;
import app.analytics.ExecutionContext;
import app.analytics.LazyArrayList;
import app.analytics.MergeSchema;
import app.analytics.ScriptObject;
import app.analytics.ScriptValue;
import app.analytics.ValueConverter;
import com.google.android.gms.internal.measurement.c_2;

/** Measurement internals: the primitive list grows and, once frozen, refuses changes, as does a frozen list field; script values and arithmetic. */
public class AnalyticsValuesTest {

    @Test
    public void doubleListGrowsInsertsRemovesAndTheFrozenEmptyOneRefusesChanges() {
        DoubleArrayList list = new DoubleArrayList();
        // Twelve adds, 0 to 11, grow the list past its start size.
        for (int i = 0; i < 12; i++) {
            list.add((double) i);
        }
        list.add(0, -1.0);
        // After -1 goes in at index 0 the list is -1, 0, 1, 2, …, so index 2 holds 1.0; removing
        // it leaves 12 values, and the NaN makes 13.
        assertEquals(1.0, (Double) list.remove(2), 0);
        DoubleArrayList other = new DoubleArrayList();
        other.add(Double.NaN);
        list.addAll(other);
        assertEquals(13, list.size());
        assertEquals(Arrays.asList(-1.0, 0.0, 2.0), list.subList(0, 3));
        assertEquals("NaN is stored but never found by value", -1, list.indexOf(Double.NaN));
        // With 13 values, index 13 is one past the end.
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(13));
        assertThrows(UnsupportedOperationException.class, () -> DoubleArrayList.EMPTY.add(1.0));
    }

    @Test
    public void javaValuesBecomeScriptValuesAndAddConcatenatesTextButSumsNumbers() {
        // Ints and longs are accepted as numbers, and the nested list becomes its own script
        // value.
        ScriptObject object = (ScriptObject) ValueConverter.convertObject(Map.of("n", 2, "list", List.of("a", 1L)));
        c_2 list = (c_2) object.getProperty("list");
        assertEquals("a", list.k(0).toString());
        // A float is not among the types converted, so it is refused outright.
        assertThrows(IllegalArgumentException.class, () -> ValueConverter.convertObject(1.5f));

        ArithmeticFunction arithmetic = new ArithmeticFunction();
        ExecutionContext ctx = new ExecutionContext();
        ScriptValue two = object.getProperty("n");
        // Two numbers add as numbers: 2 + 2 = 4.0.
        assertEquals(4.0, arithmetic.evaluate("ADD", ctx, List.of(two, two)).toNumber(), 0);
        // With text on the left, ADD joins the texts: "a" and "b" give "ab".
        assertEquals("ab", arithmetic.evaluate("ADD", ctx, List.of((ScriptValue) list.k(0), ValueConverter.convertObject("b"))).toStringValue());
        // The remainder keeps the dividend's sign, as Java's % does: -7 mod 3 is -1, not 2.
        assertEquals(-1.0, arithmetic.evaluate("MODULUS", ctx, List.of(ValueConverter.convertObject(-7), ValueConverter.convertObject(3))).toNumber(), 0);
        // Dividing by zero yields infinity rather than throwing.
        assertTrue(arithmetic.evaluate("DIVIDE", ctx, List.of(two, ValueConverter.convertObject(0))).toNumber().isInfinite());
        // SUBTRACT with a single argument is refused.
        assertThrows(IllegalArgumentException.class, () -> arithmetic.evaluate("SUBTRACT", ctx, List.of(two)));
    }

    /** A message with one list field. */
    static final class Message {
        /**
         * Not final, so makeImmutable can store a frozen list into it.
         */
        List<Object> values;
    }

    @Test
    public void freezingAMessageLeavesItsValueListFieldUnmodifiable() throws Exception {
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // makeImmutable takes the field as a raw offset, so the offset is read from Unsafe, which
        // is reached by reflection.
        long offset = ((sun.misc.Unsafe) theUnsafe.get(null)).objectFieldOffset(Message.class.getDeclaredField("values"));
        Message message = new Message();
        LazyArrayList values = new LazyArrayList(1);
        values.add("a");
        message.values = values;
        // Afterwards the field holds a list that still equals ["a"] but refuses adds.
        new MergeSchema(null).makeImmutable(message, offset);
        assertEquals(List.of("a"), message.values);
        assertThrows(UnsupportedOperationException.class, () -> message.values.add("b"));
    }
}
