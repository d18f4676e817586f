// Stand-in for a CameraX internal: YUV to JPEG conversion (the library can't be had here); only what an unused branch of CameraDispatcher references.
package support;

import android.graphics.Rect;
import codec.EncodingFailedException;
import imaging.CameraImage;

public final class JpegConversion {

    public static byte[] yuvToJpeg(CameraImage image, Rect cropRect, int jpegQuality, int rotationDegrees) throws EncodingFailedException {
        // This stub always gives an empty array and never throws, while CameraX's conversion
        // encodes the image.
        return new byte[0];
    }
}
