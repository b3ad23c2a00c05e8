// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// an entity value of its script engine, a message whose type code F() is 2 string, 3 number,
// 4 boolean or 5 function call. Only the getters app/analytics calls are here; the fields are kept
// by name (o2_2).
package com.google.android.gms.internal.measurement;

import java.util.List;

public class b2_2 extends o2_2 {
    public int F() {
        return (int) number("type");
    }

    public boolean E() {
        return fields.containsKey("string");
    }

    public String z() {
        return string("string");
    }

    public boolean D() {
        return fields.containsKey("number");
    }

    public double w() {
        Object value = fields.get("number");
        return value == null ? 0.0 : ((Number) value).doubleValue();
    }

    public boolean C() {
        return fields.containsKey("boolean");
    }

    public boolean B() {
        return Boolean.TRUE.equals(fields.get("boolean"));
    }

    /** The function's parameters. */
    public List<b2_2> A() {
        return list("params");
    }

    /** The function's name. */
    public String y() {
        return string("function");
    }
}
