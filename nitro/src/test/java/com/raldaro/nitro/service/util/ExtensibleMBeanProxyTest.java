package com.raldaro.nitro.service.util;

import static org.junit.Assert.assertEquals;

import javax.management.NotCompliantMBeanException;

import org.junit.Test;

/**
 * {@link ExtensibleMBeanProxy} sends the operations of its delegate to the delegate.
 */
public class ExtensibleMBeanProxyTest
{
    public interface Greeter
    {
        String greet();
    }

    public interface Proxy
    {
        String getName();
    }

    public static class GreeterProxy extends ExtensibleMBeanProxy implements Proxy
    {
        GreeterProxy(Greeter delegate) throws NotCompliantMBeanException
        {
            super(delegate, Greeter.class, "greeter", Proxy.class);
        }

        public String getName()
        {
            return "proxy";
        }
    }

    @Test
    public void delegateOperationWithoutArgumentsRunsWithNullSignature() throws Exception
    {
        GreeterProxy proxy = new GreeterProxy(new Greeter()
        {
            public String greet()
            {
                return "hello";
            }
        });

        assertEquals("hello", proxy.invoke("greet", null, null));
    }
}
