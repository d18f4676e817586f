// Stand-in for CameraX's UseCaseGroup.Builder (the library can't be had here): what the app's inlined build() reads.
package usecase;

import java.util.ArrayList;

public final class UseCaseGroupBuilder {

    /** PREVIEW | VIDEO_CAPTURE | IMAGE_CAPTURE. */
    public static final int SUPPORTED_TARGETS = 7;

    public final ArrayList<UseCase> useCases = new ArrayList<>();
    public final ArrayList effects = new ArrayList();
    public ViewPort viewPort;
}
