// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.core;

import java.util.List;

public interface ListCallback {
    void onError(Throwable error);

    void onSuccess(List list);
}
