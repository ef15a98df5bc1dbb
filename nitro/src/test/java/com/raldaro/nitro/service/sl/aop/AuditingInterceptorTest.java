package com.raldaro.nitro.service.sl.aop;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;

public class AuditingInterceptorTest {

    public static class Item {
        public String getId() { return "id-1"; }
        public String getName() { return "first"; }
    }

    public interface Store {
        void save(List<Item> items);
    }

    @Test
    public void collectionWithANullElementIsAudited() throws Throwable {
        final List<String> audited = new ArrayList<String>();
        AuditingServiceMBean auditing = (AuditingServiceMBean) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { AuditingServiceMBean.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("audit")) {
                        audited.add(((AuditingRecord) args[0]).getName());
                    }
                    return null;
                });
        AuditingInterceptor interceptor = new AuditingInterceptor();
        interceptor.setAuditingServiceName("nitro:service=Auditing");
        Field field = AuditingInterceptor.class.getDeclaredField("mAuditingService");
        field.setAccessible(true);
        field.set(interceptor, auditing);

        final Method save = Store.class.getMethod("save", List.class);
        final Object[] args = { Arrays.asList(new Item(), null) };
        Object result = interceptor.invoke(new MethodInvocation() {
            public Method getMethod() { return save; }
            public Object[] getArguments() { return args; }
            public Object proceed() { return "saved"; }
            public Object getThis() { return null; }
            public AccessibleObject getStaticPart() { return save; }
        });

        assertEquals("saved", result);
        assertEquals(Arrays.asList("first"), audited);
    }
}
