// Stand-in for androidx's Function (the library can't be had here): one input in, one result out, e.g. the overlay's draw listener.
package futureutils;

public interface Transform {
    Object apply_transform(Object input);
}
