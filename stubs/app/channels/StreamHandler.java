// Stand-in for the Flutter embedding's EventChannel.StreamHandler (the Flutter engine can't be had here).
package app.channels;

/**
 * Both methods drop Flutter's arguments parameter.
 */
public interface StreamHandler {
    void onListen(EventSink eventSink);

    void onCancel();
}
