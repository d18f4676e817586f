// Stand-in for androidx.exifinterface's ExifInterface (the library can't be had here); only what an unused branch of CameraDispatcher references.
package exifio;

import java.io.InputStream;

public class ExifReader {

    public ExifReader(InputStream input) {
    }
}
