/*
 * Exposes one ValueEncoder instance for the program; every encode attempt ends in an exception,
 * and the only other work is building two descriptors when the class first initialises.
 */
package app.camera3;

import app.callbacks.FutureType;
import app.encoders.ValueEncoder;

/**
 * A singleton encoder with DEFAULT-encoded descriptors for tags 1 and 2.
 */
public final class TwoFieldEncoder implements ValueEncoder {
    public static final TwoFieldEncoder INSTANCE;

    // Builds the field descriptors for tags 1 and 2; the results are not kept
    static {
        TwoFieldEncoder instance = new TwoFieldEncoder();
        // Assigned before the descriptor calls, so INSTANCE is already set should they reach back
        // into this class.
        INSTANCE = instance;
        Class<ProtoField> cls = ProtoField.class;
        NumberEncoding encoding = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls, new ProtoFieldSpec(1, encoding)));
        Class<ProtoField> cls2 = ProtoField.class;
        NumberEncoding encoding2 = NumberEncoding.DEFAULT;
        FutureType.buildDescriptor(FutureType.propertyOf(cls2, new ProtoFieldSpec(2, encoding2)));
    }

    /**
     * Every call throws the exception from encodeFailure, so the stream is never written.
     */
    @Override
    public final void encode(Object value, Object stream) {
        throw FutureType.encodeFailure(value);
    }
}
