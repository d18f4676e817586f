// Stand-in for CameraX's Preview.Builder, ImageCapture.Builder and VideoCapture.Builder (the library can't be had here): options in, use case out.
package usecase;

import capture.PhotoCapture;

import config.ImmutableOptions;
import config.MutableOptions;

import recorder.RecorderContext;

public final class UseCaseBuilder {

    /** The option key under which a video capture builder keeps its recorder. */
    public static final String VIDEO_OUTPUT = "camerax.video.VideoCapture.videoOutput";

    /** 1: image capture, 2: preview, 0: video capture. */
    public final int kind;
    public final MutableOptions options = new MutableOptions();

    public UseCaseBuilder(int kind) {
        this.kind = kind;
    }

    /** A video capture builder whose output is the recorder. */
    public UseCaseBuilder(RecorderContext recorder) {
        this.kind = 0;
        options.insertOption(VIDEO_OUTPUT, recorder);
    }

    public Preview build() {
        return new Preview(ImmutableOptions.from(options));
    }

    public PhotoCapture buildImageCapture() {
        return new PhotoCapture(ImmutableOptions.from(options));
    }
}
