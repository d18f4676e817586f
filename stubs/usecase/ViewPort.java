// Stand-in for CameraX's ViewPort (the library can't be had here): the visible crop the bound use cases share.
package usecase;

import android.util.Rational;

public final class ViewPort {
    public int scaleType;
    public Rational aspectRatio;
    public int rotation;
    public int layoutDirection;
}
