package meltetec;

import f9.p0_2;

import k9.s_2;
import k9.u_2;

import meltetec.c_2;

import p8.g_2;

import w8.q_2;

/**
 * Holds one select clause: the callbacks, the clause object and the pending registration that
 * cancel() undoes.
 */
public final class SelectBuilder {
    public Object pending;
    public final c_2 parent;
    public final Object input;
    public final q_2 onResume;
    public final q_2 onCancel;
    public final Object value;
    public final g_2 clause;
    public final q_2 onCompletion;
    public int index;

    public SelectBuilder(c_2 parent, Object input, q_2 onResume, q_2 onCancel, u_2 value, g_2 clause, q_2 onCompletion) {
        this.parent = parent;
        this.input = input;
        this.onResume = onResume;
        this.onCancel = onCancel;
        this.value = value;
        this.clause = clause;
        this.onCompletion = onCompletion;
        // -1 means no index has been assigned yet; cancel() passes it on unchanged.
        this.index = -1;
    }

    /**
     * A pending s_2 is released by index through h(); a pending p0_2 is released through a(); null
     * or any other object leaves nothing to do.
     */
    public final void cancel() {
        Object obj = this.pending;
        if (obj instanceof s_2) {
            ((s_2) obj).h(this.index, this.parent.W);
            return;
        }
        if (!(obj instanceof p0_2)) {
            obj = null;
        }
        p0_2 handle = (p0_2) obj;
        if (handle != null) {
            handle.a();
        }
    }
}
