// Stand-in for CameraX's VideoSpec (the library can't be had here): the quality selector and two settings kept as given.
package video;

public final class EncoderSpec {

    /** The value that leaves the choice to the camera. */
    public static final int DEFAULT = -1;

    public final ProfileSelector selector;
    public final int value;
    public final int tag;

    public EncoderSpec(ProfileSelector selector, int value, int tag) {
        this.selector = selector;
        this.value = value;
        this.tag = tag;
    }
}
