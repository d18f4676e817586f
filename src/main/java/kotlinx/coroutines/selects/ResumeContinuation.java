/*
 * Continuation that stores the resume value and sets label's sign bit, Integer.MIN_VALUE. It then
 * calls outer.d with itself, so the select implementation's suspended call continues from the
 * saved label.
 */
package kotlinx.coroutines.selects;

import kotlinx.coroutines.selects.SelectImplementation;

public final class ResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final SelectImplementation outer;
    public int label;

    public ResumeContinuation(SelectImplementation outer, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return outer.d(this);
    }
}
