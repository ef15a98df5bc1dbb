package com.raldaro.nitro.service.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;

import org.hibernate.Query;
import org.hibernate.classic.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

public class ReportingServiceTest {

    private static Object stub(final Class<?> type, final Object result) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getReturnType().isInstance(result) ? result : null;
            }
        });
    }

    @Test
    public void scheduledReportsOfADefinitionAreReturned() {
        ScheduledReportImpl stored = new ScheduledReportImpl();
        stored.setReportContext(new ReportContextImpl());
        Query query = (Query) stub(Query.class, Collections.singletonList(stored));
        Session session = (Session) stub(Session.class, query);
        ReportingService service = new ReportingService();
        service.setSessionFactory((SessionFactory) stub(SessionFactory.class, session));

        ReportDefinitionImpl definition = new ReportDefinitionImpl();
        definition.setId("daily");
        definition.setReportType("Table");
        Collection<ScheduledReport> reports = service.getScheduledReports(definition);
        assertEquals(1, reports.size());
        assertTrue(((ScheduledReportImpl) reports.iterator().next()).isManaged());
    }
}
