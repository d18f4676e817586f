// Stand-in for the Flutter embedding's MethodChannel.MethodCallHandler (the Flutter engine can't be had here).
package channel;

public interface MethodChannelHandler {
    void onMethodCall(ExternalResult call, MethodResult result);
}
