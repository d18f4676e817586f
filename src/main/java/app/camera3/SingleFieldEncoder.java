/*
 * Shares a single ValueEncoder instance whose encode rejects everything; loading the class is its
 * only side effect, through one descriptor build.
 */
package app.camera3;

import app.callbacks.FutureType;
import app.encoders.ValueEncoder;

/**
 * A singleton encoder with a single DEFAULT-encoded descriptor for tag 1.
 */
public final class SingleFieldEncoder implements ValueEncoder {
    public static final SingleFieldEncoder INSTANCE;

    // Builds the field descriptor for tag 1; the result is not kept
    static {
        SingleFieldEncoder instance = new SingleFieldEncoder();
        // Assigned first, so INSTANCE is set before the descriptor call runs.
        INSTANCE = instance;
        Class<ProtoField> cls = ProtoField.class;
        NumberEncoding encoding = NumberEncoding.DEFAULT;
        // Tag 1 with DEFAULT encoding, the same spec that OneFieldEncoder builds.
        FutureType.buildDescriptor(FutureType.propertyOf(cls, new ProtoFieldSpec(1, encoding)));
    }

    /**
     * Always throws the exception from encodeFailure and never writes.
     */
    @Override
    public final void encode(Object value, Object stream) {
        throw FutureType.encodeFailure(value);
    }
}
