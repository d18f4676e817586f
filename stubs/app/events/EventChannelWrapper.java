// Stand-in for the Flutter embedding's EventChannel (the Flutter engine can't be had here).
package app.events;

import app.channel.BinaryMessenger;
import app.channels.StreamHandler;

public class EventChannelWrapper {

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannelWrapper(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
