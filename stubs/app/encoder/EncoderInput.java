// Stand-in for a CameraX internal: encoder input (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.encoder;

public interface EncoderInput {
}
