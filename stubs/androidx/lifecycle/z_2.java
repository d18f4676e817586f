// Stand-in for an androidx.lifecycle LiveData (obfuscated; the library can't be had here); only what an unused branch of TaskRunnable references.
package androidx.lifecycle;

public class z_2 {

    /** Removes the observer. */
    public void i(b0_2 observer) {
    }
}
