// STAND-IN: a message's description in Play Services measurement's shaded protobuf-lite copy (not
// served by any registry). Only the members app/analytics calls are here.
package app.analytics;

public interface MessageInfo {
    /** 0 proto2, 1 proto3. */
    int getSyntax();

    boolean isMessageSetWireFormat();

    Object getDefaultInstance();
}
