// STAND-IN: the message-description source of Play Services measurement's shaded protobuf-lite copy
// (not served by any registry). Only the member app/analytics calls is here.
package app.analytics;

public interface MessageInfoFactory {
    /** The description of message class cls; a class it does not know is an IllegalArgumentException. */
    MessageInfo getMessageInfo(Class<?> cls);
}
