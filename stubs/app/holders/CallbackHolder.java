// Stand-in for a Flutter plugin internal (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.holders;

import app.channel.MethodChannelWrapper;

public class CallbackHolder {
    public MethodChannelWrapper channel;
}
