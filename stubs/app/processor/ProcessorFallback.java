// Stand-in for a CameraX internal: encoder config supplier (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.processor;

import android.util.Range;
import android.util.Size;
import app.core.DescriptorHolder;
import app.session.SessionRequest;
import app.supplier.ProcessorSupplier;
import video.EncoderSpec;

public class ProcessorFallback implements ProcessorSupplier {
    public static final Object DEFAULT = new Object();

    public ProcessorFallback(String name, DescriptorHolder descriptor, EncoderSpec spec, Size size, SessionRequest request, Range<Integer> frameRate) {
    }

    @Override
    public Object get() {
        return null;
    }
}
