/*
 * Converts two kinds of input into ScriptValue trees: b2_2 entities, chosen by F() minus one, and
 * plain Java strings, numbers, booleans, maps and lists. Both methods recurse into nested values,
 * so for example a list of maps becomes a c_2 holding ScriptObjects.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.b2_2;
import com.google.android.gms.internal.measurement.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ValueConverter {

    public static ScriptValue convertEntity(b2_2 value) {
        if (value == null) {
            return ScriptValue.UNDEFINED;
        }
        // Only shifted codes 1 to 4 are handled; for example, F() returning 3 selects case 2, a
        // number. Any other code throws.
        switch (value.F() - 1) {
            case 1:
                if (value.E()) {
                    return new ScriptString(value.z());
                }
                // A string entity with no value set becomes EMPTY rather than a ScriptString.
                return ScriptValue.EMPTY;
            case 2:
                if (value.D()) {
                    return new ScriptNumber(value.w());
                }
                // A missing number becomes ScriptNumber(null), and a missing boolean below becomes
                // false through BooleanValue.
                return new ScriptNumber(null);
            case 3:
                if (value.C()) {
                    return new BooleanValue(value.B());
                }
                return new BooleanValue(null);
            case 4:
                List<b2_2> params = value.A();
                List<ScriptValue> newMacroParams = new ArrayList<>();
                // Parameters are converted recursively in order, so nested calls become nested
                // ScriptFunctionCalls.
                for (b2_2 entityValue : params) {
                    newMacroParams.add(convertEntity(entityValue));
                }
                return new ScriptFunctionCall(value.y(), newMacroParams);
            default:
                throw new IllegalArgumentException("Unknown type found. Cannot convert entity");
        }
    }

    public static ScriptValue convertObject(Object obj) {
        if (obj == null) {
            // Null input becomes NULL here, unlike convertEntity, which maps null to UNDEFINED.
            return ScriptValue.NULL;
        }
        if (obj instanceof String) {
            return new ScriptString((String) obj);
        }
        if (obj instanceof Double) {
            return new ScriptNumber((Double) obj);
        }
        if (obj instanceof Long) {
            // This may lose precision if the value is too large.
            return new ScriptNumber(((Long) obj).doubleValue());
        }
        if (obj instanceof Integer) {
            // Integers convert exactly, so 7 becomes 7.0.
            return new ScriptNumber(((Integer) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return new BooleanValue((Boolean) obj);
        }
        if (obj instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) obj;
            ScriptObject result = new ScriptObject();
            for (Object key : map.keySet()) {
                // The value is converted before the null-key check, so an unsupported value under
                // a null key still throws. Non-string keys use toString, so key 5 becomes "5".
                ScriptValue value = convertObject(map.get(key));
                if (key == null) {
                    continue;
                }
                String keyName = key instanceof String ? (String) key : key.toString();
                result.setProperty(keyName, value);
            }
            return result;
        }
        if (obj instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) obj;
            c_2 result = new c_2();
            // Elements are converted one at a time in list order; one unsupported element throws
            // and discards the partial result.
            for (Object element : list) {
                ScriptValue value = convertObject(element);
                result.s(result.j(), value);
            }
            return result;
        }
        // Any other type, including Float, Short or arrays, ends here.
        throw new IllegalArgumentException("Invalid value type");
    }
}
