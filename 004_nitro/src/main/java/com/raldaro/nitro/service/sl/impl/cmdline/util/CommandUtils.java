package com.raldaro.nitro.service.sl.impl.cmdline.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Utility for command line calls.
 *
 */
public final class CommandUtils {
    /**
     * Execute the specific method of the service object via reflection.
     * @param serviceObject         the object, whose method should be executed.
     * @param methodName            the name of the method to be executed
     * @param argumentObjects       the arguments to be passed into the method to be invoked.
     * @param argumentTypes         the types of the arguments to be passed into the method to be invoked.
     * @return the result from {@link Method#invoke(Object, Object[])}
     * @throws java.lang.NoSuchMethodException Throws when the specific method does not exist
     * @throws java.lang.IllegalAccessException Throws when it's not allow to invoke the method via reflection
     * @throws java.lang.reflect.InvocationTargetException Throws when there is any exception occurred during the
     *                          invoking of the method
     * @throws IllegalArgumentException if the arguments do not match the method's parameters
     */
    public static Object executeServiceMethod(Object serviceObject, String methodName, Object[] argumentObjects,
            Class[] argumentTypes) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // getMethod only finds public methods, including inherited ones, and the parameter types
        // must match exactly.
        Class clazz = serviceObject.getClass();
        // A null argumentTypes is treated like an empty array, so it selects the no-argument
        // method.
        Method method = clazz.getMethod(methodName, argumentTypes);
        return method.invoke(serviceObject, argumentObjects);
    }

    /**
     * Load the classes named by the given fully qualified class names.
     * @param argumentTypes the class names, may be null
     * @return the loaded classes in iteration order, or null if argumentTypes is null
     * @throws ClassNotFoundException if any of the classes cannot be found
     */
    public static Class[] toArgumentTypesArray(Collection<String> argumentTypes) throws ClassNotFoundException {
        // Null stays null rather than becoming an empty array, so callers can tell "not given"
        // apart from "no types".
        if (argumentTypes == null) {
           return null;
        }

        if (argumentTypes.size() == 0) {
            return new Class[0];
        }

        int index = 0;
        Class[] classes = new Class[argumentTypes.size()];
        // The class names must be fully qualified binary names. Primitive names such as "int" are
        // not resolved by Class.forName.
        for (String argumentType : argumentTypes) {
            classes[index++] = Class.forName(argumentType);
        }
        return classes;
    }

    /**
     * Private constructor preventing creating of object of {@link CommandUtils}.
     */
    private CommandUtils() {
    }
}
