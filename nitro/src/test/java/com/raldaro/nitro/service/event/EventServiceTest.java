package com.raldaro.nitro.service.event;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.extension.event.EventFilter;
import com.raldaro.nitro.extension.event.EventServiceSubscriber;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Publishing an event hands it to every subscriber of its type whose filter matches it; here the
 * pool runs the notification on the publishing thread.
 */
public class EventServiceTest {

    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, final String methodName, final Object result) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals(methodName)) {
                    if (args != null && args[0] instanceof Runnable) {
                        ((Runnable) args[0]).run();
                    }
                    return result;
                }
                return null;
            }
        });
    }

    @Test
    public void subscribersAreNotifiedWhenAnotherSubscribersFilterFails() {
        EventService service = new EventService();
        service.setThreadPoolService(answering(UtilityThreadPoolServiceMBean.class, "submit", null));
        final List<DataObject> received = new ArrayList<DataObject>();
        EventServiceSubscriber subscriber = new EventServiceSubscriber() {
            public void process(DataObject eventObj) {
                received.add(eventObj);
            }
        };
        service.subscribe("AlarmEvent", subscriber, new EventFilter() {
            public boolean match(DataObject eventObj) {
                throw new IllegalStateException("filter failed");
            }
        });
        service.subscribe("AlarmEvent", subscriber);

        DataObject event = answering(DataObject.class, "getType",
                answering(TopologyType.class, "getName", "AlarmEvent"));
        service.publish(event);

        assertEquals(1, received.size());
    }
}
