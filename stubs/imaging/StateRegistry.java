// Stand-in for a CameraX internal: observer registry (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

import java.util.ArrayList;
import java.util.List;

public class StateRegistry {
    public final List<StateObserver> observers = new ArrayList<>();
}
