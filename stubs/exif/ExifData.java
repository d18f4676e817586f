// Stand-in for CameraX's Exif (the library can't be had here); only what an unused branch of CameraDispatcher references.
package exif;

import exifio.ExifReader;

public class ExifData {

    public ExifData(ExifReader reader) {
    }
}
