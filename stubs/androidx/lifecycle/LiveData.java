// Stand-in for androidx.lifecycle's LiveData (an AAR, not on the class path here); only what an unused branch of TaskRunnable references.
package androidx.lifecycle;

/**
 * removeObserver does nothing here, unlike androidx, which detaches it.
 */
public class LiveData {

    /** Removes the observer. */
    public void removeObserver(Observer observer) {
    }
}
