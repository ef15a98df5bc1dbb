package com.raldaro.nitro.service.sl.aop;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;

public class SecurityInterceptorTest {

    public interface Creator {
        @SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
        @SecureNewInstance(resourceID = "res")
        String create();
    }

    @Test
    public void parameterlessCreateReachesTheNewInstanceCheck() throws Throwable {
        NitroSecurityServiceMBean security = (NitroSecurityServiceMBean) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { NitroSecurityServiceMBean.class },
                (proxy, method, args) -> method.getName().equals("checkResourceAccess") ? Boolean.TRUE : null);
        SecurityInterceptor interceptor = new SecurityInterceptor();
        Field field = SecurityInterceptor.class.getDeclaredField("mSecurityService");
        field.setAccessible(true);
        field.set(interceptor, security);

        final Method create = Creator.class.getMethod("create");
        Object result = interceptor.invoke(new MethodInvocation() {
            public Method getMethod() { return create; }
            public Object[] getArguments() { return new Object[0]; }
            public Object proceed() { return "created"; }
            public Object getThis() { return null; }
            public AccessibleObject getStaticPart() { return create; }
        });

        assertEquals("created", result);
    }
}
