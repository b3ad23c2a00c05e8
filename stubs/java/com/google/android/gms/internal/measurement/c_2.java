// STAND-IN for an obfuscated Google Play Services measurement class (not served by any public
// registry): the array value of the measurement script engine. Only the members app/analytics
// calls are declared: j() length, k(i) element, s(i, v) store, and the script value's members.
package com.google.android.gms.internal.measurement;

import app.analytics.ElementIterator;
import app.analytics.ExecutionContext;
import app.analytics.ScriptValue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class c_2 implements ScriptValue {

    private final List<Object> elements = new ArrayList<>();

    public int j() {
        return elements.size();
    }

    public Object k(int index) {
        return elements.get(index);
    }

    /** Stores value at index, growing the array with nulls when index is past its end. */
    public void s(int index, Object value) {
        while (elements.size() <= index) elements.add(null);
        elements.set(index, value);
    }

    @Override
    public ScriptValue copy() {
        c_2 copy = new c_2();
        for (int i = 0; i < j(); i++) copy.s(i, k(i) instanceof ScriptValue ? ((ScriptValue) k(i)).copy() : k(i));
        return copy;
    }

    @Override
    public Boolean toBoxedBoolean() {
        return Boolean.TRUE;
    }

    @Override
    public Double toNumber() {
        return j() == 0 ? 0.0 : j() == 1 && k(0) instanceof ScriptValue ? ((ScriptValue) k(0)).toNumber() : Double.NaN;
    }

    /** The elements' texts joined by commas; missing elements are empty. */
    @Override
    public String toStringValue() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < j(); i++) {
            if (i > 0) text.append(',');
            Object e = k(i);
            if (e instanceof ScriptValue && e != ScriptValue.NULL && e != ScriptValue.UNDEFINED) text.append(((ScriptValue) e).toStringValue());
        }
        return text.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<ScriptValue> getIterator() {
        return new ElementIterator(this);
    }

    @Override
    public ScriptValue invokeMethod(String methodName, ExecutionContext context, List<ScriptValue> operands) {
        throw new IllegalArgumentException(String.format("Array has no function %s", methodName));
    }
}
