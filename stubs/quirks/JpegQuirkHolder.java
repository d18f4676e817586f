// Stand-in for a CameraX internal: JPEG quirk lookup (the library can't be had here); only what an unused branch of CameraDispatcher references.
package quirks;

import cameraimpl.QuirkSet;

public class JpegQuirkHolder {
    public final Object target;

    public JpegQuirkHolder(QuirkSet quirks) {
        this.target = null;
    }
}
