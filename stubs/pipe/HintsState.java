// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package pipe;

import java.util.ArrayList;
import java.util.List;

public class HintsState {
    public final Object lock = new Object();
    public boolean active;
    public Object current;
    public int count;
    public final List<Object> entries = new ArrayList<>();
}
