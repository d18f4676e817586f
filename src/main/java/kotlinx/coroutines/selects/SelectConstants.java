/*
 * Builds five shared static marker objects once, when the class loads, each a u_2 given its own
 * name and 0.
 */
package kotlinx.coroutines.selects;

import k9.u_2;

public abstract class SelectConstants {

    public static final u_2 STATE_REG;
    public static final u_2 STATE_COMPLETED;
    public static final u_2 STATE_CANCELLED;
    public static final u_2 NO_RESULT;
    public static final u_2 PARAM_CLAUSE_0;

    static {
        // Each constant is made with its own new call, so no two of them are the same object.
        STATE_REG = new u_2("STATE_REG", 0);
        STATE_COMPLETED = new u_2("STATE_COMPLETED", 0);
        STATE_CANCELLED = new u_2("STATE_CANCELLED", 0);
        NO_RESULT = new u_2("NO_RESULT", 0);
        PARAM_CLAUSE_0 = new u_2("PARAM_CLAUSE_0", 0);
    }
}
