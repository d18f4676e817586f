/*
 * Keeps the resume value and label for a suspending call to cc.b. On resume, it sets label's sign
 * bit and calls cc.b again with itself.
 */
package app.callbacks;

import app.camera3.cc;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return cc.b(null, 0L, this);
    }

    public SuspendContinuation(Continuation completion) {
        super(completion);
    }
}
