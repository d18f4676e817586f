/*
 * Records one select clause registration: the parent SelectImplementation, the clause input, the
 * registration and result-processing functions, and an optional cancellation constructor. It also
 * keeps whatever registration left in pending. All fields except pending and index are final and
 * set in the constructor. cancel() releases pending, using index and the parent's context when
 * pending is a Segment.
 */
package kotlinx.coroutines.selects;

import kotlinx.coroutines.DisposableHandle;

import kotlinx.coroutines.internal.Segment;
import k9.u_2;

import kotlinx.coroutines.selects.SelectImplementation;

import p8.g_2;

import kotlin.jvm.functions.Function3;

public final class SelectBuilder {
    /**
     * Starts null, in which case cancel() does nothing; only code outside this class assigns it.
     */
    public Object pending;
    public final SelectImplementation parent;
    public final Object input;
    public final Function3 regFunc;
    public final Function3 processResFunc;
    public final Object value;
    public final g_2 clause;
    public final Function3 onCancellationConstructor;
    public int index;

    public SelectBuilder(SelectImplementation parent, Object input, Function3 regFunc, Function3 processResFunc, u_2 value, g_2 clause, Function3 onCancellationConstructor) {
        this.parent = parent;
        this.input = input;
        this.regFunc = regFunc;
        this.processResFunc = processResFunc;
        this.value = value;
        this.clause = clause;
        this.onCancellationConstructor = onCancellationConstructor;
        // -1 means no index has been set; cancel() passes index unchanged to
        // Segment.onCancellation, so a Segment is cancelled at -1 if nothing set it.
        this.index = -1;
    }

    /**
     * A pending Segment is released by index through onCancellation(); a pending DisposableHandle
     * is released through dispose(); null or any other object leaves nothing to do.
     */
    public final void cancel() {
        Object obj = this.pending;
        if (obj instanceof Segment) {
            ((Segment) obj).onCancellation(this.index, this.parent.context);
            return;
        }
        if (!(obj instanceof DisposableHandle)) {
            obj = null;
        }
        DisposableHandle handle = (DisposableHandle) obj;
        if (handle != null) {
            handle.dispose();
        }
    }
}
