// Stand-in for a window-metrics library internal (the library can't be had here); only what an unused branch of DisplayChangeListener references.
package app.device;

public class WindowManagerHolder {
    public final Object lock = new Object();
    public Object displayCache;
    public Object sizeCache;
}
