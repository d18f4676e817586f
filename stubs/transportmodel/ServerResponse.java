// Stand-in for a datatransport internal: server response (the library can't be had here); only what an unused branch of CameraDispatcher references.
package transportmodel;

import java.io.Reader;

public class ServerResponse {
    public long nextRequestWaitMillis;

    public static ServerResponse fromJson(Reader reader) {
        // The reader is ignored and the wait is always 0, while datatransport parses the JSON.
        return new ServerResponse();
    }
}
