package app.camera3;

import app.callbacks.FutureType;
import app.encoders.ValueEncoder;

/**
 * A singleton encoder with DEFAULT-encoded descriptors for tags 1 and 2.
 */
public final class ErrorEncoder9 implements ValueEncoder {
    public static final ErrorEncoder9 INSTANCE;

    // Builds the field descriptors for tags 1 and 2; the results are not kept
    static {
        ErrorEncoder9 errorEncoder9 = new ErrorEncoder9();
        INSTANCE = errorEncoder9;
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
