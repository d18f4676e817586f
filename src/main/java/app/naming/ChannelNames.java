/*
 * Appends the id to the prefix, e.g. prefix cam_ and id 7 give cam_7.
 */
package app.naming;

public final class ChannelNames {

    private ChannelNames() {
    }

    /** The channel name of one platform view: the prefix followed by the view's id. */
    public static String withId(int id, String prefix) {
        return prefix + id;
    }
}
