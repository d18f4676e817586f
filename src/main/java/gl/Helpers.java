package gl;

import android.graphics.Insets;

import callbacks.CompletionListener;
import callbacks.DelayedCallback;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o1_2;

import errors.MessageException;

import factory.InstanceFactory;
import factory.OrderedMap;

import functional.Mapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * kind selects which collection createCollection builds.
 */
public final class Helpers implements Mapper, InstanceFactory {
    public final int kind;

    // The callback is not kept; this form always uses kind 15.
    public Helpers(DelayedCallback callback) {
        this.kind = 15;
    }

    public Helpers(int kind) {
        this.kind = kind;
    }

    /**
     * The argument must be null or a Void, otherwise the cast throws. It always returns the shared
     * CompletionListener instance.
     */
    @Override
    public Object apply(Object obj) {
        Void unused = (Void) obj;
        return CompletionListener.INSTANCE;
    }

    // Creates the empty container selected by kind.
    @Override
    public Object createCollection() {
        // Kinds 18 to 25 pick a specific type. Any other kind, including 15 from the callback
        // constructor, gives an ArrayDeque.
        switch (kind) {
            case 18: return new OrderedMap(true);
            case 19: return new LinkedHashMap();
            case 20: return new TreeMap();
            case 21: return new ConcurrentHashMap();
            case 22: return new ConcurrentSkipListMap();
            case 23: return new ArrayList();
            case 24: return new LinkedHashSet();
            case 25: return new TreeSet();
            default: return new ArrayDeque();
        }
    }

    public static int getTop(Insets insets) {
        return insets.top;
    }

    public static int getLeft(Insets insets) {
        return insets.left;
    }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    public static int getBottom(Insets insets) {
        return insets.bottom;
    }

    /**
     * Every helper below always throws. Callers still need their own throw or return to end the
     * branch for the compiler.
     */
    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwAssertion(Object detail) {
        throw new AssertionError(detail);
    }

    public static void throwAssertionWith(String prefix, Object suffix) {
        throw new AssertionError(prefix + suffix);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateOf(Object value) {
        // A null value throws NullPointerException instead.
        throw new IllegalStateException(value.toString());
    }

    public static void throwIllegalStateWith(String prefix, Object suffix) {
        throw new IllegalStateException(prefix + suffix);
    }

    public static void throwIllegalStateFormatted(String prefix, Object suffix) {
        throw new IllegalStateException((prefix + suffix).toString());
    }

    public static void throwIllegalArgumentWith(String prefix, Object suffix) {
        throw new IllegalArgumentException(prefix + suffix);
    }

    public static void throwIllegalArgumentFormatted(String prefix, Object suffix) {
        throw new IllegalArgumentException(prefix + suffix);
    }

    /**
     * The exception is rethrown through sneakyThrow, so it escapes even if it is checked and not
     * declared.
     */
    public static void throwWrapped(String message) {
        try {
            throw new o1_2(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwWrappedFormatted(String prefix, Object suffix) {
        // A null suffix throws NullPointerException before MessageException is built.
        throw new MessageException(prefix + suffix.toString());
    }

    public static void throwShuttingDown(Object owner) {
        // An owner "pool" gives the message "pool is shutting down".
        throw new RejectedExecutionException(owner + " is shutting down");
    }

    /**
     * The builder is changed before the throw, so the caller sees the appended text.
     */
    public static void appendAndThrowIllegalState(StringBuilder builder, Object next) {
        builder.append(next);
        throw new IllegalStateException(builder.toString());
    }

    public static void appendTwoAndThrowIllegalState(StringBuilder builder, Object first, Object second) {
        builder.append(first);
        builder.append(second);
        throw new IllegalStateException(builder.toString());
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so it never fails and the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }
}
