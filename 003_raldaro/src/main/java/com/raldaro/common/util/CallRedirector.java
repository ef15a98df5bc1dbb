package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses a {@link Proxy dynamic proxy} to redirect method calls from an
 * interface to a target object which may not actually implement the interface
 * concerned.  Thus the target object does not need to refer to the interface
 * in any way; methods are matched by name and parameter types.
 */
public final class CallRedirector
    implements InvocationHandler
{
    static Class callRedirectorClass;
    /**
     * The class literal is cached in a static field and resolved by name on first use; the logger
     * category is this class.
     */
    private static final LogCategory CAT = LogCategory.getInstance( callRedirectorClass == null ? ( callRedirectorClass = classForName( "com.raldaro.common.util.CallRedirector" ) ) : callRedirectorClass );
    private final Object mTarget;
    private final Class mTargetClass;
    private final Map mMethodMap = new HashMap();

    /**
     * The proxy is defined in the target's class loader, so the interface must be visible from
     * that loader.
     */
    public static Object createProxy ( Class interfaceClass, Object target )
    {
        return Proxy.newProxyInstance( target.getClass().getClassLoader(), new Class[] { interfaceClass }, new CallRedirector( target ) );
    }

    private CallRedirector ( Object target )
    {
        mTarget = target;
        mTargetClass = mTarget.getClass();
    }

    /**
     * Each interface method is resolved once on the target's public methods by name and parameter
     * types, then cached; a target lacking a match makes getMethod throw NoSuchMethodException on
     * the first call.
     */
    public Object invoke ( Object proxy, Method method, Object args[] )
        throws Throwable
    {
        Method targetMethod;
        // The cache is a plain HashMap shared by every caller of this proxy, so lookup and insert
        // happen under one lock; the reflective call itself runs outside it.
        synchronized ( this )
        {
            targetMethod = ( Method ) mMethodMap.get( method );
            if ( targetMethod == null )
            {
                targetMethod = mTargetClass.getMethod( method.getName(), method.getParameterTypes() );
                mMethodMap.put( method, targetMethod );
            }
        }
        if ( Debug.DEBUG && Debug.DEBUG_LEVEL >= 3 )
        {
            CAT.debug( new StringBuffer().append( "CallRedirector: invoke: " ).append( method ).append( " -> " ).append( targetMethod ).toString() );
        }
        long ts = 0L;
        if ( Debug.DEBUG && Debug.DEBUG_LEVEL >= 2 )
        {
            ts = System.currentTimeMillis();
        }
        // Exceptions thrown by the target are unwrapped from InvocationTargetException and
        // rethrown as they are.
        Object res;
        try
        {
            res = targetMethod.invoke( mTarget, args );
        }
        catch ( InvocationTargetException e )
        {
            throw e.getTargetException();
        }
        if ( Debug.DEBUG && Debug.DEBUG_LEVEL >= 2 )
        {
            // At debug level 2 and above the elapsed wall-clock time of the call is logged, in
            // milliseconds.
            ts = System.currentTimeMillis() - ts;
            CAT.debug( new StringBuffer().append( "CallRedirector: invoke: time: " ).append( ts ).append( ", method: " ).append( method.getName() ).toString() );
        }
        return res;
    }

    /** Looks up a class by name, for initialising the cached class constants. */
    static Class classForName ( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
