// Stand-in for a CameraX internal: a named LiveData (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.core;

import androidx.lifecycle.LiveData;

public class NamedLiveData {
    public String name;
    public LiveData liveData;

    public String getName() {
        return name;
    }

    public LiveData getLiveData() {
        return liveData;
    }
}
