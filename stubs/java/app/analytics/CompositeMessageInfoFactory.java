// STAND-IN: the chained description source of Play Services measurement's shaded protobuf-lite copy
// (not served by any registry): the first source that knows the class answers.
package app.analytics;

public final class CompositeMessageInfoFactory implements MessageInfoFactory {
    private final MessageInfoFactory[] factories;

    public CompositeMessageInfoFactory(MessageInfoFactory... factories) {
        this.factories = factories;
    }

    @Override
    public MessageInfo getMessageInfo(Class<?> cls) {
        for (MessageInfoFactory factory : factories) {
            try {
                return factory.getMessageInfo(cls);
            } catch (IllegalArgumentException unknown) {
                // the next source may know it
            }
        }
        throw new UnsupportedOperationException("No factory is available for message type: " + cls.getName());
    }
}
