package app.camera2;

import android.location.LocationManager;
import android.util.Log;

import config.ModeConfig;
import config.ProviderState;

import diagnostics.Diagnostics;

import functions.Callback;

import lang.Unit;

import resolver.ConfigResolver;

import result.FileCallback;

import support.ConfigSource;
import support.StateHolder;

import util.LocationState;

import java.io.File;
import java.util.Map;

/**
 * A callback whose action depends on kind. 0 stops location updates, 1 hands a file to the
 * plugin's background executor, and any other value resolves the current camera configuration.
 */
public final class TaskAction implements Callback {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                LocationState tracker = (LocationState) first;
                LocationManager locationManager = (LocationManager) second;
                FixLocationListener locationListener = (FixLocationListener) third;
                // The flag is cleared before removeUpdates, so repeated calls do nothing. A
                // failure to remove updates is swallowed and the flag stays cleared.
                if (tracker.active) {
                    tracker.active = false;
                    try {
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
                // Returns at once; the file work runs on the background executor.
                plugin.backgroundExecutor.execute(new TaskRunnable(plugin, originalFile, callback, 1));
                return Unit.INSTANCE;
            }
            default: {
                StateHolder stateHolder = (StateHolder) first;
                ConfigResolver resolver = (ConfigResolver) second;
                ConfigSource sourceId = (ConfigSource) third;
                // The mode config is used only while the provider state is active. Otherwise the
                // operating mode defaults to 0.
                ModeConfig modeConfig = ((ProviderState) stateHolder.providerState.getValue()).isActive() ? (ModeConfig) stateHolder.modeConfig.getValue() : null;
                int operatingMode;
                if (modeConfig != null) {
                    operatingMode = modeConfig.operatingMode;
                    if (operatingMode == 1) {
                        operatingMode = 1;
                    } else if (operatingMode != 0) {
                        if (operatingMode == 0 || operatingMode == 1) {
                            Log.e("CXCP", "Custom operating mode " + operatingMode + " conflicts with standard modes");
                            Diagnostics.fail("kotlin.Unit");
                            return null;
                        }
                    } else {
                        operatingMode = 0;
                    }
                } else {
                    operatingMode = 0;
                }
                // Both option maps are read at call time, so the latest values are used.
                return resolver.resolve(operatingMode, modeConfig, false, sourceId, null, (Map) stateHolder.primaryOptions.getValue(), (Map) stateHolder.secondaryOptions.getValue());
            }
        }
    }

    public TaskAction(Object object, Object object2, Object object3, int n) {
        kind = n;
        first = object;
        second = object2;
        third = object3;
    }
}
