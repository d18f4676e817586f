// Stand-in for CameraX's PreviewView (the library can't be had here): a FrameLayout that shows the latest preview frame.
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;
import android.widget.FrameLayout;

import usecase.Preview;

public final class CameraPreviewView extends FrameLayout implements Preview.SurfaceProvider {

    public enum ScaleType { FIT_CENTER }

    public enum ImplementationMode { COMPATIBLE }

    /**
     * These default to FIT_CENTER and COMPATIBLE, the only values here, while PreviewView defaults
     * to FILL_CENTER and PERFORMANCE.
     */
    public ScaleType scaleType = ScaleType.FIT_CENTER;
    public ImplementationMode implementationMode = ImplementationMode.COMPATIBLE;
    /** The last frame the camera delivered, or null before the first. */
    public volatile Bitmap frame;

    public CameraPreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setImplementationMode(ImplementationMode implementationMode) {
        this.implementationMode = implementationMode;
    }

    /** Only an unused branch of DisplayChangeListener calls this; it does nothing. */
    public void refresh() {
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this;
    }

    @Override
    public Size getSurfaceSize() {
        return new Size(getWidth(), getHeight());
    }

    /** Called on the main thread with each drawn frame. */
    @Override
    public void showFrame(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The last Bitmap is drawn under the children here, while PreviewView shows frames through
        // a child SurfaceView or TextureView.
        Bitmap current = frame;
        if (current != null && !current.isRecycled() && getWidth() > 0 && getHeight() > 0) {
            // FIT_CENTER: the whole frame, centred, at the largest scale that fits.
            float scale = Math.min(getWidth() / (float) current.getWidth(), getHeight() / (float) current.getHeight());
            int w = Math.round(current.getWidth() * scale);
            int h = Math.round(current.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            canvas.drawBitmap(current, null, new Rect(left, top, left + w, top + h), null);
        }
        super.dispatchDraw(canvas);
    }
}
