package com.raldaro.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helpers for JVM type signatures and fully qualified method names of the form
 * <code>className.methodName(argTypes)returnType</code>, for example
 * <code>java.lang.String.valueOf(I)Ljava/lang/String;</code>.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    /**
     * @return the JVM signature of a class, e.g. "I" or "Ljava/lang/String;" or "[B".
     */
    public static String getSignature(Class cls) {
        if (cls.isArray()) {
            return cls.getName().replace('.', '/');
        }
        if (cls.isPrimitive()) {
            if (cls == Integer.TYPE) {
                return "I";
            } else if (cls == Long.TYPE) {
                return "J";
            } else if (cls == Boolean.TYPE) {
                return "Z";
            } else if (cls == Byte.TYPE) {
                return "B";
            } else if (cls == Character.TYPE) {
                return "C";
            } else if (cls == Short.TYPE) {
                return "S";
            } else if (cls == Float.TYPE) {
                return "F";
            } else if (cls == Double.TYPE) {
                return "D";
            } else {
                return "V";
            }
        }
        return "L" + cls.getName().replace('.', '/') + ";";
    }

    /**
     * @return the JVM signature of a field's type.
     */
    public static String getSignature(Field field) {
        return getSignature(field.getType());
    }

    /**
     * @return the JVM method signature, e.g. "(ILjava/lang/String;)V".
     */
    public static String getSignature(Method method) {
        return getSignature(method.getParameterTypes(), method.getReturnType());
    }

    public static String getSignature(Constructor constructor) {
        return getSignature(constructor.getParameterTypes(), Void.TYPE);
    }

    private static String getSignature(Class[] params, Class returnType) {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < params.length; i++) {
            sb.append(getSignature(params[i]));
        }
        return sb.append(')').append(getSignature(returnType)).toString();
    }

    /**
     * @return the class name with dots for a class name with slashes.
     */
    public static String getFullyQualifiedClassName(String slashedClassName) {
        return slashedClassName.replace('/', '.');
    }

    public static String getFullyQualifiedMethod(String className, String methodName,
                                                 String methodSig) {
        return className + "." + methodName + methodSig;
    }

    public static String getFullyQualifiedMethod(Method method) {
        return getFullyQualifiedMethod(method.getDeclaringClass().getName(), method.getName(),
                                       getSignature(method));
    }

    /**
     * @return the class name part of a fully qualified method name.
     */
    public static String getClassName(String fullyQualifiedMethod) {
        return fullyQualifiedMethod.substring(0, nameDot(fullyQualifiedMethod));
    }

    /**
     * @return the method name part of a fully qualified method name.
     */
    public static String getMethodName(String fullyQualifiedMethod) {
        return fullyQualifiedMethod.substring(nameDot(fullyQualifiedMethod) + 1,
                                              sigStart(fullyQualifiedMethod));
    }

    /**
     * @return the signature part, from the opening parenthesis on.
     */
    public static String getMethodSignature(String fullyQualifiedMethod) {
        return fullyQualifiedMethod.substring(sigStart(fullyQualifiedMethod));
    }

    private static int sigStart(String fullyQualifiedMethod) {
        int paren = fullyQualifiedMethod.indexOf('(');
        if (paren < 0) {
            throw new IllegalArgumentException("No method signature in '" + fullyQualifiedMethod
                                               + "'");
        }
        return paren;
    }

    private static int nameDot(String fullyQualifiedMethod) {
        int dot = fullyQualifiedMethod.lastIndexOf('.', sigStart(fullyQualifiedMethod));
        if (dot < 0) {
            throw new IllegalArgumentException("No class name in '" + fullyQualifiedMethod + "'");
        }
        return dot;
    }
}
