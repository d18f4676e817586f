// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of ResultCallbackFunction references.
package graph;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue {
    public final Object lock = new Object();
    public final List<Object> pending = new ArrayList<>();
}
