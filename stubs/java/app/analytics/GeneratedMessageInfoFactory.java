// STAND-IN: the description source for the generated lite messages of Play Services measurement's
// shaded protobuf-lite copy (not served by any registry): the messages (o2_2) here are proto2, not
// message sets, and their default instance is a new empty message.
package app.analytics;

import com.google.android.gms.internal.measurement.o2_2;

public final class GeneratedMessageInfoFactory implements MessageInfoFactory {
    private static final GeneratedMessageInfoFactory INSTANCE = new GeneratedMessageInfoFactory();

    public static GeneratedMessageInfoFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public MessageInfo getMessageInfo(Class<?> cls) {
        if (!o2_2.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException("Unsupported message type: " + cls.getName());
        }
        final Object defaultInstance;
        try {
            defaultInstance = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to get message info for " + cls.getName(), e);
        }
        return new MessageInfo() {
            @Override
            public int getSyntax() {
                // Always proto2 in this stub, while protobuf-lite reads the syntax from the
                // message's own built info.
                return 0;
            }

            @Override
            public boolean isMessageSetWireFormat() {
                return false;
            }

            @Override
            public Object getDefaultInstance() {
                return defaultInstance;
            }
        };
    }
}
