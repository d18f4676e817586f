// Stand-in for a CameraX internal: a named LiveData (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.core;

import androidx.lifecycle.z_2;

public class NamedLiveData {
    public String name;
    public z_2 liveData;

    public String getName() {
        return name;
    }

    public z_2 getLiveData() {
        return liveData;
    }
}
