/*
 * Carries three untyped slots whose types depend on kind, and invoke casts them accordingly. A
 * wrong combination of kind and slot types throws ClassCastException. Both known kinds return
 * Unit, and kind 1 only queues its work without waiting.
 */
package app.camera2;

import android.location.LocationManager;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import callbacks.FileCallback;

import kotlin.jvm.internal.Ref;

import java.io.File;

/**
 * A callback whose action depends on kind. 0 stops location updates, 1 hands a file to the
 * plugin's background executor.
 */
public final class TaskAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Kind 0 slots: a shared flag, the location manager and the listener to detach.
                Ref.BooleanRef tracker = (Ref.BooleanRef) first;
                LocationManager locationManager = (LocationManager) second;
                FixLocationListener locationListener = (FixLocationListener) third;
                // The flag is cleared before removal, so only the first call while it is true
                // detaches the listener, and later calls return at once.
                if (tracker.element) {
                    tracker.element = false;
                    try {
                        // Any error from removeUpdates is swallowed and Unit is still returned.
                        locationManager.removeUpdates(locationListener);
                        return Unit.INSTANCE;
                    } catch (Throwable unused) {
                        return Unit.INSTANCE;
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                WatchdogPlugin plugin = (WatchdogPlugin) first;
                File originalFile = (File) second;
                FileCallback callback = (FileCallback) third;
                // The file is passed to a new TaskRunnable of kind 1, run later on the plugin's
                // background executor rather than on the calling thread.
                plugin.backgroundExecutor.execute(new TaskRunnable(plugin, originalFile, callback, 1));
                return Unit.INSTANCE;
            }
            default: {
                // Any kind other than 0 or 1 throws.
                throw new IllegalStateException();
            }
        }
    }

    public TaskAction(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
