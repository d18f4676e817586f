// Stand-in for the Flutter embedding's reply to one method call (the Flutter engine can't be had here).
package callbacks;

import channel.MethodResult;

/** Passes one reply on to the Dart side's result; a second reply throws, as the engine does. */
public class FileCallback implements MethodResult {

    public final Object delegate;
    private boolean replied;

    public FileCallback(MethodResult delegate) {
        this.delegate = delegate;
    }

    private MethodResult reply() {
        if (replied) {
            throw new IllegalStateException("Reply already submitted");
        }
        replied = true;
        return (MethodResult) delegate;
    }

    @Override
    public void success(Object result) {
        reply().success(result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply().error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        reply().notImplemented();
    }
}
