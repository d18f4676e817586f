// Stand-in for CameraX's Camera (the library can't be had here): the bound lens, its controls, and preview frames while bound.
package provider;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import async.ListenableFuture;

import config.CameraControl;
import config.CameraControlImpl;

import rendering.CanvasFrame;

import usecase.CameraMode;
import usecase.Effect;
import usecase.Preview;
import usecase.UseCase;
import usecase.UseCaseGroup;

import java.util.concurrent.ExecutionException;

public final class Camera {

    /** About 30 preview frames a second, as a device's camera delivers them. */
    public static final long FRAME_INTERVAL_MS = 33;

    public final CameraMode mode;
    public final UseCaseGroup group;
    private final CameraControlImpl cameraControl = new CameraControlImpl();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Camera(CameraMode mode, UseCaseGroup group) {
        this.mode = mode;
        this.group = group;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    /**
     * Produces a preview frame now and then one every FRAME_INTERVAL_MS on the main looper, as
     * long as the preview stays bound to this camera with a surface. Binding starts it.
     */
    public void startFrames() {
        // CameraX gets preview frames from the camera device through the preview's surface, but
        // here they come from a main-looper timer.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (boundPreview() != null) {
                    produceFrame();
                    mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
                }
            }
        });
    }

    private Preview boundPreview() {
        for (UseCase useCase : group.useCases) {
            if (useCase instanceof Preview && useCase.camera == this && ((Preview) useCase).surfaceProvider != null) {
                return (Preview) useCase;
            }
        }
        return null;
    }

    /**
     * Produces one preview frame, sized like the preview view: each effect that targets the
     * preview draws on it (errors go to the effect's error handler), then the view shows it. Does
     * nothing while the preview is unbound or its view has no size.
     */
    public void produceFrame() {
        Preview preview = boundPreview();
        if (preview == null) {
            return;
        }
        Preview.SurfaceProvider surfaceProvider = preview.surfaceProvider;
        Size size = surfaceProvider.getSurfaceSize();
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            return;
        }
        // Each frame starts as a blank bitmap, not an image from a camera sensor.
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Rect crop = new Rect(0, 0, size.getWidth(), size.getHeight());
        for (Object item : group.effects) {
            Effect effect = (Effect) item;
            if ((effect.targets & Effect.PREVIEW) == 0) {
                continue;
            }
            ListenableFuture drawn = effect.processor.processFrame(new CanvasFrame(bitmap, 0, crop, mode == CameraMode.FRONT));
            drawn.addListener(() -> {
                try {
                    if (Boolean.TRUE.equals(drawn.get())) {
                        mainHandler.post(() -> surfaceProvider.showFrame(bitmap));
                    }
                } catch (ExecutionException e) {
                    effect.errorHandler.accept(e.getCause());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, effect.executor);
        }
        if (group.effects.isEmpty()) {
            surfaceProvider.showFrame(bitmap);
        }
    }
}
