// Stand-in for a CameraX internal: Recorder (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.recorder;

import app.audio.AudioSupport;
import app.encoder.EncodingConfig;
import app.executor.SerialExecutor;
import app.processor.ProcessorFactory;
import java.util.concurrent.Executor;

public class RecorderContext {
    public EncoderSession videoSession;
    public AudioSupport audioSource;
    public SerialExecutor sequentialExecutor;
    public Executor executor;
    public Object profileHolder;
    public ProcessorFactory processorFactory;
    public boolean applyDataSpaceFix;
    public EncodingConfig encoderConfig;

    public static Object getValue(Object holder) {
        return null;
    }
}
