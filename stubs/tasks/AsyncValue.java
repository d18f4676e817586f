// Stand-in for a kotlinx.coroutines Deferred (the library can't be had here); only what an unused branch of ResultCallbackFunction references.
package tasks;

public interface AsyncValue {
    Object completedValue();
}
