// Stand-in for CameraX's FileOutputOptions (the library can't be had here); only what an unused branch of CameraDispatcher references.
package recording;

import recorder.OutputFile;

public class FileOutputTarget {
    public OutputFile fileOptions;
}
