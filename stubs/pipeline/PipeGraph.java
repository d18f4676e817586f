// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package pipeline;

import deps.ValueSupplier;

public class PipeGraph {
    public ValueSupplier closerProvider;
}
