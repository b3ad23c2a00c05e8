// STAND-IN: the placeholder description source of Play Services measurement's shaded protobuf-lite
// copy (not served by any registry), used when no descriptor-based source is on the class path.
package app.analytics;

public final class FallbackMessageInfoFactory implements MessageInfoFactory {
    @Override
    public MessageInfo getMessageInfo(Class<?> cls) {
        throw new IllegalStateException("This should never be called.");
    }
}
