// Stand-in for CameraX's ProcessCameraProvider (the library can't be had here): binds use cases to a camera, at once.
package provider;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import async.ListenableFuture;

import capture.PhotoCapture;

import usecase.CameraMode;
import usecase.UseCase;
import usecase.UseCaseGroup;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class CameraProvider {

    /** The process's provider, as CameraX keeps one per process. */
    public static final CameraProvider INSTANCE = new CameraProvider();

    /** The use cases bound now, in binding order. */
    public final List<UseCase> bound = new ArrayList<>();

    /** The device's lenses: a back and a front camera unless a test takes one away. */
    public final Set<CameraMode> lenses = EnumSet.allOf(CameraMode.class);

    /** A future that has already completed with the provider, or failed on a device without a camera. */
    public static ListenableFuture getInstance(Context context) {
        if (INSTANCE.lenses.isEmpty()) {
            ListenableFuture future = new ListenableFuture();
            future.fail(new IllegalStateException("No camera found on this device"));
            return future;
        }
        return ListenableFuture.immediate(INSTANCE);
    }

    /**
     * Binds the group's use cases to a camera with the lens and returns it. A lens the device lacks,
     * or a use case still bound to the other lens, is refused with IllegalArgumentException. The
     * camera then produces preview frames on the main thread until its preview is unbound.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraMode mode, UseCaseGroup group) {
        // The lifecycle owner is ignored, so use cases stay bound until unbind, while CameraX runs
        // the camera only while the owner is started and unbinds it when the owner is destroyed.
        if (!lenses.contains(mode)) {
            throw new IllegalArgumentException("No available camera can be found for " + mode);
        }
        for (UseCase useCase : group.useCases) {
            if (useCase.camera != null && useCase.camera.mode != mode) {
                throw new IllegalArgumentException("Use case " + useCase + " is already bound to a different camera.");
            }
        }
        Camera camera = new Camera(mode, group);
        for (UseCase useCase : group.useCases) {
            useCase.camera = camera;
            if (useCase instanceof PhotoCapture && group.viewPort != null) {
                ((PhotoCapture) useCase).cropAspectRatio = group.viewPort.aspectRatio;
            }
            if (!bound.contains(useCase)) {
                bound.add(useCase);
            }
        }
        camera.startFrames();
        return camera;
    }

    /**
     * There is no main-thread check here, while CameraX's unbind throws IllegalStateException off
     * the main thread.
     */
    public synchronized void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            bound.remove(useCase);
            useCase.camera = null;
        }
    }
}
