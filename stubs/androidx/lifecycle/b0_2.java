// Stand-in for an androidx.lifecycle Observer (obfuscated; the library can't be had here); only what an unused branch of TaskRunnable references.
package androidx.lifecycle;

public interface b0_2 {
}
