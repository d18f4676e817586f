// Stand-in for a CameraX internal: encoder config supplier (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.config;

import android.util.Range;
import android.util.Size;
import app.core.DescriptorHolder;
import app.core.StreamConfig;
import app.session.SessionRequest;
import app.supplier.ProcessorSupplier;
import video.EncoderSpec;

public class ProcessorConfig implements ProcessorSupplier {
    public String name;
    public DescriptorHolder descriptor;
    public EncoderSpec encoderSpec;
    public Size size;
    public StreamConfig streamConfig;
    public SessionRequest request;
    public Range<Integer> frameRate;

    @Override
    public Object get() {
        return null;
    }
}
