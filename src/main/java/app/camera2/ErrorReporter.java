/*
 * Turns a failed save or watermark step into one error call on a FileCallback. It picks the error
 * code and message from the kind and the exception. The exception's own message is used when it
 * has one; otherwise a fixed fallback text is sent for the watermark and save cases.
 */
package app.camera2;

import callbacks.FileCallback;

/**
 * Kind 0 reports watermark_failed, and kinds 1 and 2 report save_failed. Kind 3, like any other
 * value, reports the scanner's generic error code.
 */
public final class ErrorReporter
implements Runnable {
    public final int kind;
    public final Exception exception;
    public final FileCallback callback;

    public ErrorReporter(FileCallback callback, Exception exception, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.exception = exception;
    }

    /**
     * Leaves kind at 3, which takes the default branch and sends the generic scanner error. The
     * exception is stored but never read on that path.
     */
    public ErrorReporter(Exception exception, FileCallback callback) {
        this.kind = 3;
        this.exception = exception;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // A null message falls back to the fixed text on the next line. This text is
                // passed to the callback as given.
                Object object = this.exception.getMessage();
                object = object != null ? object : "\u751f\u6210\u6c34\u5370\u6210\u7247\u5931\u8d25";
                this.callback.error("watermark_failed", (String)object, null);
                return;
            }
            default: {
                this.callback.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                return;
            }
            case 2: {
                Object object = this.exception.getMessage();
                object = object != null ? object : "成对保存到相册失败";
                this.callback.error("save_failed", (String)object, null);
                return;
            }
            // Case 1 has no body, so it falls out of the switch to the single-save report below.
            // Cases 0, 2 and the default each return before that point.
            case 1: 
        }
        Object object = this.exception.getMessage();
        object = object != null ? object : "保存到相册失败";
        this.callback.error("save_failed", (String)object, null);
    }
}
