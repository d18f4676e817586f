/*
 * Reports an Exception to a FileCallback as an error code and message chosen by mode. Mode 0 gives
 * watermark_failed, and modes 1 and 2 give save_failed with different fixed fallback messages for
 * a null exception message. Any other mode maps the exception's class to one of four scanner error
 * codes, and every branch passes null as the third argument.
 */
package app.capture;

import callbacks.FileCallback;

public final class ErrorReportTask implements Runnable {
    public final int mode;
    public final FileCallback callback;
    public final Exception error;

    /**
     * This constructor fixes mode 3, which takes the class-based scanner branch in run().
     */
    public ErrorReportTask(Exception exc, FileCallback result) {
        mode = 3;
        error = exc;
        callback = result;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                FileCallback result = callback;
                String message = error.getMessage();
                if (message == null) {
                    // A fixed fallback replaces a null exception message. Modes 1 and 2 follow the
                    // same pattern, each with its own fallback.
                    message = "\u751f\u6210\u6c34\u5370\u6210\u7247\u5931\u8d25";
                }
                result.error("watermark_failed", message, null);
                return;
            }
            case 1: {
                FileCallback result = callback;
                String message = error.getMessage();
                if (message == null) {
                    message = "\u4fdd\u5b58\u5230\u76f8\u518c\u5931\u8d25";
                }
                result.error("save_failed", message, null);
                return;
            }
            case 2: {
                FileCallback methodResult = callback;
                String errorMessage = error.getMessage();
                if (errorMessage == null) {
                    errorMessage = "\u6210\u5bf9\u4fdd\u5b58\u5230\u76f8\u518c\u5931\u8d25";
                }
                methodResult.error("save_failed", errorMessage, null);
                return;
            }
            default:
                // The instanceof tests run in order and the first match wins. An exception of none
                // of the three types, or a null one, reports the generic code.
                if (this.error instanceof j7.b_2) {
                    callback.error("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
                } else {
                    if (this.error instanceof j7.e) {
                        this.callback.error("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
                    } else {
                        if (this.error instanceof j7.z_2) {
                            this.callback.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                        } else {
                            this.callback.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                        }
                    }
                }
        }
    }

    /**
     * The mode is chosen by the caller; CallbackTask, for example, passes 2 for its failure to
     * save a file pair.
     */
    public ErrorReportTask(FileCallback result, Exception exc, int i) {
        mode = i;
        callback = result;
        error = exc;
    }
}
