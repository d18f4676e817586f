// Stand-in for a CameraX internal: YUV to JPEG failure (the library can't be had here); only what an unused branch of CameraDispatcher references.
package codec;

public class EncodingFailedException extends Exception {

    public EncodingFailedException(String message) {
        super(message);
    }
}
