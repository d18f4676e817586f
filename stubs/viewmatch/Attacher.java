// Stand-in for a library view matcher (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package viewmatch;

import android.view.View;

public interface Attacher {
    boolean isInstanceOfAny(View view);
}
