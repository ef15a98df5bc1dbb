package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.nitro.admin.ui.state.cartridge.impl.ListCartridgeGridState;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskView;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The cartridge list's polling of a running enable task.
 */
public class ListCartridgeGridActionTest {

    @After
    public void clearContext() {
        ActionContext.setContext(null);
    }

    @Test
    public void anEnableTaskThatEndedWithoutAResultStopsThePollingWithAnError() {
        final TaskView task = (TaskView) Proxy.newProxyInstance(TaskView.class.getClassLoader(),
            new Class<?>[] {TaskView.class}, (proxy, method, args) -> {
                if (method.getName().equals("getResult")) {
                    return null;
                }
                throw new UnsupportedOperationException(method.getName());
            });
        TaskStatus status = (TaskStatus) Proxy.newProxyInstance(TaskStatus.class.getClassLoader(),
            new Class<?>[] {TaskStatus.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getStatusCode": return TaskStatus.StatusCode.END_SUCCESS;
                    case "getTask": return task;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ActionContext.getContext().setLocale(Locale.ENGLISH);
        Map<String, Object> session = new HashMap<String, Object>();
        ActionContext.getContext().setSession(session);
        ListCartridgeGridState state = new ListCartridgeGridState(Locale.ENGLISH, true);
        state.setTaskStatus(status);
        session.put("#{dialog.data}", state);

        assertEquals("success", new ListCartridgeGridAction().checkEnable());
        assertTrue(state.getIsError());
    }
}
