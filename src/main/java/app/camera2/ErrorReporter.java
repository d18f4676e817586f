package app.camera2;

/**
 * Kind 0 reports watermark_failed, and kinds 1 and 2 report save_failed. Kind 3, like any other
 * value, maps scanner exceptions to error codes.
 */
public final class ErrorReporter
implements Runnable {
    public final int kind;
    public final Exception exception;
    public final m6.k_2 callback;

    public ErrorReporter(m6.k_2 fileCallback, Exception exception, int n) {
        this.kind = n;
        this.callback = fileCallback;
        this.exception = exception;
    }

    public ErrorReporter(Exception exception, m6.k_2 fileCallback) {
        this.kind = 3;
        this.exception = exception;
        this.callback = fileCallback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Object object = this.exception.getMessage();
                // A fixed message is used when the exception has none.
                object = object != null ? object : "\u751f\u6210\u6c34\u5370\u6210\u7247\u5931\u8d25";
                this.callback.c("watermark_failed", (String)object, null);
                return;
            }
            default: {
                // Types are checked in order, and the first match wins. Unknown types get the
                // generic code.
                if (this.exception instanceof k7.b_2) {
                    this.callback.c("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
                    return;
                }
                if (this.exception instanceof k7.e_2) {
                    this.callback.c("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
                    return;
                }
                if (this.exception instanceof k7.z_2) {
                    this.callback.c("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                    return;
                }
                this.callback.c("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                return;
            }
            case 2: {
                Object object = this.exception.getMessage();
                object = object != null ? object : "成对保存到相册失败";
                this.callback.c("save_failed", (String)object, null);
                return;
            }
            // Kind 1 falls out of the switch to the report below.
            case 1: 
        }
        Object object = this.exception.getMessage();
        object = object != null ? object : "保存到相册失败";
        this.callback.c("save_failed", (String)object, null);
    }
}
