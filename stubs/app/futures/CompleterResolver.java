// Stand-in for a CameraX internal: callback-to-future adapter completer (the library can't be had here); only what an unused branch of DispatchTask references.
package app.futures;

public class CompleterResolver {
}
