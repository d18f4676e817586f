/*
 * Runs each SessionStep in list order against one SessionConfiguration and returns the first
 * result with a non-zero deadKeyCode, so later steps are skipped.
 */
package app.camera.session;

import android.hardware.camera2.params.SessionConfiguration;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/** Composite chaining several {@link SessionStep}s; the first non-zero result is returned. */
public final class ConfigChain implements SessionStep {
    public final ArrayList<SessionStep> configs;

    public ConfigChain(@NonNull ArrayList<SessionStep> configs) {
        this.configs = configs;
    }

    @Override
    @NonNull
    public DeadKeyState apply(@NonNull final SessionConfiguration config) {
        // An empty list, or steps that all return zero, give a new DeadKeyState(0).
        for (SessionStep step : configs) {
            DeadKeyState result = step.apply(config);
            if (result.deadKeyCode != 0) {
                return result;
            }
        }
        return new DeadKeyState(0);
    }
}
