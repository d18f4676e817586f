/*
 * Holds a shared ValueEncoder that rejects every value; first use of the class triggers three
 * descriptor builds, one per tag, in tag order.
 */
package app.camera3;

import app.callbacks.FutureType;
import app.encoders.ValueEncoder;

/**
 * A singleton encoder whose static block builds DEFAULT-encoded descriptors for tags 1 to 3.
 */
public final class ThreeFieldEncoder implements ValueEncoder {
    public static final ThreeFieldEncoder INSTANCE;

    // Builds the field descriptors for tags 1 to 3; the results are not kept
    static {
        ThreeFieldEncoder instance = new ThreeFieldEncoder();
        // Set before the descriptor calls, so any read of INSTANCE they make on this thread during
        // initialisation is non-null.
        INSTANCE = instance;
        Class<ProtoField> cls = ProtoField.class;
        NumberEncoding encoding = NumberEncoding.DEFAULT;
        // A throw from any of these calls fails class initialisation; the tags after it are
        // skipped and the class stays unusable.
        FutureType.buildDescriptor(FutureType.propertyOf(cls, new ProtoFieldSpec(1, encoding)));
        Class<ProtoField> cls2 = ProtoField.class;
        NumberEncoding encoding2 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls2, new ProtoFieldSpec(2, encoding2)));
        Class<ProtoField> cls3 = ProtoField.class;
        NumberEncoding encoding3 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls3, new ProtoFieldSpec(3, encoding3)));
    }

    /**
     * Every call throws the exception from encodeFailure; nothing reaches the stream.
     */
    @Override
    public final void encode(Object value, Object stream) {
        throw FutureType.encodeFailure(value);
    }
}
