/*
 * Supplies one shared ValueEncoder that never encodes. Class initialisation runs six
 * near-identical steps, each pairing ProtoField.class with a ProtoFieldSpec whose tag rises from 1
 * to 6 while the encoding stays DEFAULT. All of this happens once, on first use of the class, and
 * other threads wait for it to finish before they can use INSTANCE.
 */
package app.camera3;

import app.callbacks.FutureType;
import app.encoders.ValueEncoder;

/**
 * A singleton encoder whose static block builds descriptors for tags 1 to 6, all using
 * NumberEncoding.DEFAULT.
 */
public final class SixFieldEncoder implements ValueEncoder {
    public static final SixFieldEncoder INSTANCE;

    // Builds the field descriptors for tags 1 to 6; the results are not kept
    static {
        // INSTANCE is assigned before the descriptors are built.
        SixFieldEncoder instance = new SixFieldEncoder();
        INSTANCE = instance;
        Class<ProtoField> cls = ProtoField.class;
        NumberEncoding encoding = NumberEncoding.DEFAULT;
        // If any of these calls throws, initialisation stops at that tag, later tags are never
        // built and the class cannot be used afterwards.
        FutureType.buildDescriptor(FutureType.propertyOf(cls, new ProtoFieldSpec(1, encoding)));
        Class<ProtoField> cls2 = ProtoField.class;
        NumberEncoding encoding2 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls2, new ProtoFieldSpec(2, encoding2)));
        Class<ProtoField> cls3 = ProtoField.class;
        NumberEncoding encoding3 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls3, new ProtoFieldSpec(3, encoding3)));
        Class<ProtoField> cls4 = ProtoField.class;
        NumberEncoding encoding4 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls4, new ProtoFieldSpec(4, encoding4)));
        Class<ProtoField> cls5 = ProtoField.class;
        NumberEncoding encoding5 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls5, new ProtoFieldSpec(5, encoding5)));
        Class<ProtoField> cls6 = ProtoField.class;
        NumberEncoding encoding6 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls6, new ProtoFieldSpec(6, encoding6)));
    }

    /**
     * Every call throws the exception from encodeFailure, so nothing is ever written to the
     * stream.
     */
    @Override
    public final void encode(Object value, Object stream) {
        // No normal exit: callers get whatever Throwable encodeFailure built for the value.
        throw FutureType.encodeFailure(value);
    }
}
