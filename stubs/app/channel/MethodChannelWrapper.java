// Stand-in for the Flutter embedding's MethodChannel (the Flutter engine can't be had here).
package app.channel;

import channel.MethodChannelHandler;
import channel.MethodResult;

public class MethodChannelWrapper {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannelWrapper(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler removes the current one. */
    public void setHandler(MethodChannelHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /** Sends a call to the Dart side; the Dart side answers nothing back here. */
    public void invokeMethod(String method, Object arguments, MethodResult result) {
        // Never calls result, unlike Flutter's MethodChannel, which passes Dart's reply to it.
        messenger.send(name, method, arguments);
    }
}
