/*
 * A deferred Function0 whose owner, argument and callback fields are reinterpreted by mode. Mode 0
 * queues an ExportTask for a file on the WatchdogPlugin's executor. Any other mode picks an
 * operating mode and passes it to t.j_2.a, together with values read from the o.k0 owner.
 */
package app.capture;

import android.util.Log;

import j0.l2;
import j0.m2_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.Map;

public final class DeferredTask implements Function0 {
    public final Object owner;
    public final Object argument;
    public final Object callback;
    /**
     * Only 0 selects the export path. Every other value takes the default branch and expects o.k0,
     * t.j_2 and o.d0_2 objects in the three fields.
     */
    public final int mode;

    public DeferredTask(Object owner, Object argument, Object callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.argument = argument;
        this.callback = callback;
    }

    @Override  // Function0
    public final Object invoke() {
        t.j_2 builder;
        switch (this.mode) {
            case 0:
                WatchdogPlugin plugin = (WatchdogPlugin) this.owner;
                File file = (File) this.argument;
                FileCallback result = (FileCallback) this.callback;
                // Mode 0 only queues the export on the plugin's single-thread executor and
                // returns Unit.INSTANCE at once, before the export has run.
                plugin.executor.execute(new ExportTask(plugin, file, result, 1));
                return Unit.INSTANCE;
            default:
                o.k0 cameraConfig = (o.k0) this.owner;
                t.j_2 sessionBuilder = (t.j_2) this.argument;
                o.d0_2 options = (o.d0_2) this.callback;
                // The value 0 stays in place when modeConfig is null or when its h field is 0.
                int operatingMode = 0;
                // modeConfig is read from f only when c() on e's value returns true. Otherwise it
                // is null, and null is passed on to the call below.
                m2_2 modeConfig = ((l2) cameraConfig.e.getValue()).c() ? (m2_2) cameraConfig.f.getValue() : null;
                if (modeConfig != null) {
                    int requestedMode = modeConfig.h;
                    // Examples: an h of 1 gives operatingMode 1, an h of 0 leaves it at 0, and an
                    // h of 5 passes 5 through unchanged.
                    if (requestedMode == 1) {
                        builder = sessionBuilder;
                        operatingMode = 1;
                    } else if (requestedMode != 0) {
                        // Any mode other than the standard 0 and 1 is passed through as a custom mode
                        if (requestedMode != 0 && requestedMode != 1) {
                            operatingMode = requestedMode;
                        } else {
                            Log.e("CXCP", "Custom operating mode " + requestedMode + " conflicts with standard modes");
                            x.a0_2.b("kotlin.Unit");
                            return null;
                        }
                    }
                    builder = sessionBuilder;
                } else {
                    builder = sessionBuilder;
                }
                // The last two arguments are the values of the owner's c and d, cast to Map. Their
                // result is returned as this invoke's result.
                return builder.a(operatingMode, modeConfig, false, options, null, (Map) cameraConfig.c.getValue(), (Map) cameraConfig.d.getValue());
        }
    }
}
