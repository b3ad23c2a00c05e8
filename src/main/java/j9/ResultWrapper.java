/*
 * A mutable request outcome: a success flag that starts false, a message that starts null, and
 * result values kept by key in a HashMap.
 */
package j9;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a request: success flag, message, and result values by key.
 */
public class ResultWrapper {

    private final Map<String, Object> values = new HashMap<>();
    private boolean success;
    private String message;

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null both for a key that was never put and for one stored with a null value.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
