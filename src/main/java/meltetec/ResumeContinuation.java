package meltetec;

import meltetec.c_2;

public final class ResumeContinuation extends p8.c_2 {
    public Object result;
    public final c_2 outer;
    public int label;

    public ResumeContinuation(c_2 outer, p8.c_2 completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // Sets the sign bit of label so that outer.d can tell a resumed call from a first call.
        this.label |= Integer.MIN_VALUE;
        // Re-enters outer.d with this same object, so its saved fields carry the state.
        return outer.d(this);
    }
}
