/*
 * Provides a shared ValueEncoder that accepts no value; its four descriptor calls differ only in
 * tag number and run once, when the class initialises.
 */
package app.camera3;

import app.callbacks.FutureType;
import app.encoders.ValueEncoder;

/**
 * A singleton encoder whose static block builds descriptors for tags 1 to 4, all using DEFAULT
 * encoding.
 */
public final class FourFieldEncoder implements ValueEncoder {
    public static final FourFieldEncoder INSTANCE;

    // Builds the field descriptors for tags 1 to 4; the results are not kept
    static {
        FourFieldEncoder instance = new FourFieldEncoder();
        // INSTANCE is assigned before the descriptor calls, so code they reach during
        // initialisation on this thread already sees it non-null.
        INSTANCE = instance;
        Class<ProtoField> cls = ProtoField.class;
        NumberEncoding encoding = NumberEncoding.DEFAULT;
        // An exception here aborts initialisation: the first access gets
        // ExceptionInInitializerError and later ones NoClassDefFoundError.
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
    }

    /**
     * Every call throws the exception from encodeFailure; the stream is never written.
     */
    @Override
    public final void encode(Object value, Object stream) {
        // encodeFailure must return a Throwable for this throw statement to compile; the method
        // has no normal exit.
        throw FutureType.encodeFailure(value);
    }
}
