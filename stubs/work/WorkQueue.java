// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package work;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WorkQueue {
    public final Set<WorkItem> active = new HashSet<>();
    public final Set<WorkItem> waiting = new HashSet<>();
    public final HashMap<Object, Object> byKey = new HashMap<>();

    public void dispatch(WorkItem item) {
    }
}
