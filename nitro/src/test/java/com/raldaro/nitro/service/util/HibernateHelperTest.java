package com.raldaro.nitro.service.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.junit.Test;

/**
 * Queries, updates and units of work run outside a transaction open a session of their own.
 */
public class HibernateHelperTest {

    private int mSessionsOpened;
    private int mSessionsClosed;

    @Test
    public void aSessionOpenedForTheWorkIsClosedAfterIt() {
        SessionFactory factory = stub(SessionFactory.class);

        HibernateHelper.runQuery(factory, "from ObservationIndex", null, null);
        HibernateHelper.executeUpdate(factory, "delete from ObservationIndex", null);
        new HibernateHelper.UnitOfWork<Object>() {
            @Override
            public Object doWork(Session session) {
                return null;
            }
        }.execute(factory);

        assertEquals(3, mSessionsOpened);
        assertEquals(3, mSessionsClosed);
    }

    @SuppressWarnings("unchecked")
    private <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if ("getCurrentSession".equals(name)) {
                    throw new HibernateException("no current session");
                }
                if ("openSession".equals(name)) {
                    mSessionsOpened++;
                    return stub(org.hibernate.classic.Session.class);
                }
                if ("close".equals(name) && proxy instanceof Session) {
                    mSessionsClosed++;
                    return null;
                }
                if ("beginTransaction".equals(name)) {
                    return stub(Transaction.class);
                }
                if ("createQuery".equals(name)) {
                    return stub(Query.class);
                }
                if ("list".equals(name)) {
                    return Collections.emptyList();
                }
                if ("executeUpdate".equals(name)) {
                    return 0;
                }
                return null;
            }
        });
    }
}
