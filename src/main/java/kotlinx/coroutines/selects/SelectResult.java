/*
 * Four select outcome constants; $ENTRIES wraps the values() array when the class loads.
 */
package kotlinx.coroutines.selects;

import kotlin.enums.EnumEntries;
import q8.b_2;

public enum SelectResult {

    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED;

    private static final EnumEntries $ENTRIES;

    static {
        $ENTRIES = new b_2(values());
    }
}
