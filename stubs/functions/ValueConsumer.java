// Stand-in for androidx.core's Consumer (the library can't be had here): takes one value, e.g. a recording event or an effect error.
package functions;

public interface ValueConsumer {
    void accept(Object value);
}
