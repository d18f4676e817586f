/*
 * Coroutine exception-handler element that, on API 26 and 27 only, forwards an uncaught exception
 * to the thread's uncaught-exception pre-handler. On every other version dispatchUncaught returns
 * at once. The getter for the pre-handler is looked up by reflection on first use, and the result
 * is cached in preHandler so later calls skip the lookup.
 */
package app.threading;

import android.os.Build;

import coroutine.ExceptionHandlerKey;
import coroutinecontext.BaseContextElement;
import coroutinecontext.ExceptionHandlerElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerUncaughtHandler extends BaseContextElement implements ExceptionHandlerElement {
    // Holds this object until the lookup has run, then the found method or null.
    private volatile Object preHandler = this;

    public PreHandlerUncaughtHandler() {
        super(ExceptionHandlerKey.INSTANCE);
    }

    public final void dispatchUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.O || version >= Build.VERSION_CODES.P) {
            return;
        }
        Object handlerObj = preHandler;
        Method getPreHandlerMethod = null;
        if (handlerObj != this) {
            getPreHandlerMethod = (Method) handlerObj;
        } else {
            try {
                Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                // A method that is not both public and static is treated as absent and cached as
                // null, so the lookup is not retried.
                if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                    getPreHandlerMethod = method;
                }
            } catch (Throwable ignored) {
            }
            preHandler = getPreHandlerMethod;
        }
        Object preHandlerResult = getPreHandlerMethod != null
                ? getPreHandlerMethod.invoke(null, new Object[0])
                : null;
        // A null or non-handler return value is ignored, and nothing is called.
        Thread.UncaughtExceptionHandler preHandler = preHandlerResult instanceof Thread.UncaughtExceptionHandler ?
                (Thread.UncaughtExceptionHandler) preHandlerResult :
                null;
        if (preHandler != null) {
            preHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
