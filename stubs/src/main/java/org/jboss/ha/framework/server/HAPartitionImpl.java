// Stand-in for JBoss clustering org.jboss.ha.framework.server.HAPartitionImpl (not served by any
// registry): a partition that stands alone, with this server as its only member and therefore
// its coordinator. Calls on the cluster run the registered handler of this server.
package org.jboss.ha.framework.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.ha.framework.interfaces.HAPartition;

public class HAPartitionImpl implements HAPartition
{
    private final String partitionName;
    private final String nodeName;
    private final Map<String, Object> rpcHandlers = new ConcurrentHashMap<String, Object>();
    private final List<HAMembershipListener> listeners = new CopyOnWriteArrayList<HAMembershipListener>();

    public HAPartitionImpl(String partitionName, String nodeName)
    {
        this.partitionName = partitionName;
        this.nodeName = nodeName;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getPartitionName()
    {
        return partitionName;
    }

    public Vector getCurrentView()
    {
        Vector<String> view = new Vector<String>();
        view.add(nodeName);
        return view;
    }

    /** The only member is always the coordinator. */
    public boolean isCurrentNodeCoordinator()
    {
        return true;
    }

    public void registerRPCHandler(String objectName, Object subscriber)
    {
        rpcHandlers.put(objectName, subscriber);
    }

    public void unregisterRPCHandler(String objectName, Object subscriber)
    {
        rpcHandlers.remove(objectName);
    }

    public void registerMembershipListener(HAMembershipListener listener)
    {
        listeners.add(listener);
    }

    public void unregisterMembershipListener(HAMembershipListener listener)
    {
        listeners.remove(listener);
    }

    public ArrayList callMethodOnCluster(String objectName, String methodName, Object[] args, Class[] types,
            boolean excludeSelf) throws Exception
    {
        ArrayList<Object> results = new ArrayList<Object>();
        if (!excludeSelf)
            results.add(callLocal(objectName, methodName, args, types));
        return results;
    }

    public ArrayList callMethodOnCoordinatorNode(String objectName, String methodName, Object[] args, Class[] types,
            boolean excludeSelf) throws Exception
    {
        // This node is the coordinator: excluding self leaves no node to call.
        return callMethodOnCluster(objectName, methodName, args, types, excludeSelf);
    }

    private Object callLocal(String objectName, String methodName, Object[] args, Class[] types) throws Exception
    {
        Object handler = rpcHandlers.get(objectName);
        if (handler == null)
            throw new IllegalStateException("No RPC handler registered for " + objectName);
        Method method = handler.getClass().getMethod(methodName, types);
        try
        {
            return method.invoke(handler, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            throw e;
        }
    }
}
