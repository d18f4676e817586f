// Stand-in for androidx.lifecycle's Observer (an AAR, not on the class path here); only what an unused branch of TaskRunnable references.
package androidx.lifecycle;

/**
 * Declares no onChanged, unlike androidx's Observer.
 */
public interface Observer {
}
