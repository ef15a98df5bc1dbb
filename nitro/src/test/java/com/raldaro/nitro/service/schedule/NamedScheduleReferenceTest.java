package com.raldaro.nitro.service.schedule;

import static org.junit.Assert.assertFalse;

import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/**
 * A named schedule reference looks its target up through the schedule service.
 */
public class NamedScheduleReferenceTest {

	@After
	public void clearService() {
		NamedScheduleReference.setScheduleService(null);
	}

	@Test
	public void referencesThatPointAtEachOtherDoNotSpecifyWholeDays() {
		// Every schedule the service hands out refers to "a", so "a" points back at itself.
		final NamedSchedule named = (NamedSchedule) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { NamedSchedule.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return new NamedScheduleReference("a").specifiesWholeDaysOnly();
					}
				});
		NamedScheduleReference.setScheduleService((ScheduleServiceMBean) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ScheduleServiceMBean.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return named;
					}
				}));

		assertFalse(new NamedScheduleReference("a").specifiesWholeDaysOnly());
	}
}
