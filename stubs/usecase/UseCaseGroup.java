// Stand-in for CameraX's UseCaseGroup (the library can't be had here): the use cases, effects and view port bound together.
package usecase;

import java.util.List;

public final class UseCaseGroup {

    /** The shared defaults object the inlined builder reads before building. */
    public static final Object DEFAULTS = new Object();

    public final ViewPort viewPort;
    public final List<UseCase> useCases;
    public final List effects;
    /** Kept as given; the app's build passes 4. */
    public final int kind;

    public UseCaseGroup(ViewPort viewPort, List<UseCase> useCases, List effects, int kind) {
        this.viewPort = viewPort;
        this.useCases = useCases;
        this.effects = effects;
        this.kind = kind;
    }
}
