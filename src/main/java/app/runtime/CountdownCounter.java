/*
 * A plain int field with no synchronization or atomic decrement.
 */
package app.runtime;

/** A count shared by tasks that each take one off; the task that brings it to zero is the last. */
public final class CountdownCounter {
    public int remaining;
}
