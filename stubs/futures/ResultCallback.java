// Stand-in for Guava's FutureCallback (the library can't be had here); only what an unused branch of CameraDispatcher references.
package futures;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error) throws Exception;
}
