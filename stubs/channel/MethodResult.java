// Stand-in for the Flutter embedding's MethodChannel.Result (the Flutter engine can't be had here).
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
