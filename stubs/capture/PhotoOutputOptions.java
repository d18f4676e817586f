// Stand-in for CameraX's ImageCapture.OutputFileOptions (the library can't be had here): the file a photo is saved to.
package capture;

import java.io.File;

public final class PhotoOutputOptions {

    public final File file;

    public PhotoOutputOptions(File file) {
        this.file = file;
    }
}
