package com.amplitude;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

public abstract class ReflectionUtils {
    // Looks up the declared "getRoot" method with the given parameter types and makes it accessible;
    // returns null when it cannot be obtained, but lets cancellation propagate.
    public static Method findDeclaredMethod(Class<?> clazz, final Class<?>... args) {
        try {
            // Copies the varargs array before lookup so the caller's array is not handed to
            // reflection.
            final Method method = clazz.getDeclaredMethod("getRoot", Arrays.copyOf(args, args.length));
            method.setAccessible(true);
            return method;
        } catch (final Throwable e) {
            // Any other failure, including security or missing-method errors, becomes a null
            // result the caller must check.
            if (e instanceof CancellationException) {
                throw (CancellationException) e;
            }
            return null;
        }
    }
}
