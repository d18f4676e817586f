// Stand-in for the Flutter embedding's EventChannel.EventSink (the Flutter engine can't be had here).
package app.channels;

/**
 * Has no endOfStream, unlike Flutter's EventSink.
 */
public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
