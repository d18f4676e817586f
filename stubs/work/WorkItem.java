// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package work;

public class WorkItem {
    public WorkState state;
    public Runnable onChange;
}
