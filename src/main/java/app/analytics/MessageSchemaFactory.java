/*
 * Builds protobuf schemas for message classes. The constructor assembles a composite
 * MessageInfoFactory, and getSchema looks up a class's MessageInfo through it. It then picks one
 * of six schema constructions from three tests: message-set wire format, whether the class is a
 * subtype of o2_2, and isProto3. The o2_2 test chooses between lite and full helper schemas.
 */
package app.analytics;

import java.lang.reflect.InvocationTargetException;

public final class MessageSchemaFactory implements SchemaProvider {
    public static final MessageInfoFactory FALLBACK_FACTORY = new FallbackMessageInfoFactory();
    public final MessageInfoFactory messageInfoFactory;

    public MessageSchemaFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        MessageInfoFactory factory;
        // Slot 0 holds the generated factory and slot 1 holds the descriptor-based one or the
        // fallback, so the composite always has two entries.
        MessageInfoFactory[] factories = new MessageInfoFactory[2];
        factories[0] = GeneratedMessageInfoFactory.getInstance();
        try {
            // Loaded by reflection so the code runs when that class is absent; any failure,
            // including a missing class or method, selects FALLBACK_FACTORY instead.
            factory = (MessageInfoFactory) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory").getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception unused) {
            factory = FALLBACK_FACTORY;
        }
        factories[1] = factory;
        CompositeMessageInfoFactory messageInfoFactory2 = new CompositeMessageInfoFactory(factories);
        ProtoChecks.checkNotNullNamed(messageInfoFactory2, "messageInfoFactory");
        this.messageInfoFactory = messageInfoFactory2;
    }

    public static boolean isProto3(MessageInfo messageInfo) {
        // Reports true only for syntax code 1.
        return messageInfo.getSyntax() == 1;
    }

    @Override // app.analytics.SchemaProvider
    public final <T> com.google.android.gms.internal.measurement.u2_2<T> getSchema(Class<T> cls) {
        // Called on cls before the message info lookup.
        com.google.android.gms.internal.measurement.v2_2.g(cls);
        MessageInfo messageInfo = this.messageInfoFactory.getMessageInfo(cls);
        if (messageInfo.isMessageSetWireFormat()) {
            if (com.google.android.gms.internal.measurement.o2_2.class.isAssignableFrom(cls)) {
                return com.google.android.gms.internal.measurement.t2_2.j(com.google.android.gms.internal.measurement.v2_2.b(), ExtensionSchemas.forLite(), messageInfo.getDefaultInstance());
            }
            return com.google.android.gms.internal.measurement.t2_2.j(com.google.android.gms.internal.measurement.v2_2.b0(), ExtensionSchemas.forFull(), messageInfo.getDefaultInstance());
        } else if (com.google.android.gms.internal.measurement.o2_2.class.isAssignableFrom(cls)) {
            // Extension schemas are passed only where isProto3 is true; the other branches pass
            // null in that slot.
            if (isProto3(messageInfo)) {
                return com.google.android.gms.internal.measurement.s2_2.F(cls, messageInfo, InstanceSchemas.forLite(), ListSchemas.forLite(), com.google.android.gms.internal.measurement.v2_2.b(), ExtensionSchemas.forLite(), MapSchemas.forLite());
            }
            return com.google.android.gms.internal.measurement.s2_2.F(cls, messageInfo, InstanceSchemas.forLite(), ListSchemas.forLite(), com.google.android.gms.internal.measurement.v2_2.b(), null, MapSchemas.forLite());
        } else if (isProto3(messageInfo)) {
            return com.google.android.gms.internal.measurement.s2_2.F(cls, messageInfo, InstanceSchemas.forFull(), ListSchemas.forFull(), com.google.android.gms.internal.measurement.v2_2.b0(), ExtensionSchemas.forFull(), MapSchemas.forFull());
        } else {
            // This branch alone uses v2_2.a(), where the full proto3 branch uses v2_2.b0().
            return com.google.android.gms.internal.measurement.s2_2.F(cls, messageInfo, InstanceSchemas.forFull(), ListSchemas.forFull(), com.google.android.gms.internal.measurement.v2_2.a(), null, MapSchemas.forFull());
        }
    }
}
