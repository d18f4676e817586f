// Stand-in for a CameraX internal: a CameraX shutdown task (the library can't be had here); only what an unused branch of CameraDispatcher references.
package runtime;

import imaging.CameraRuntime;

public final class RuntimeTask {
    public final CameraRuntime runtime;
    public final int kind;

    public RuntimeTask(CameraRuntime runtime, int kind) {
        this.runtime = runtime;
        this.kind = kind;
    }
}
