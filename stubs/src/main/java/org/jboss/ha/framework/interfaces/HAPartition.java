// Stand-in for JBoss clustering org.jboss.ha.framework.interfaces.HAPartition (not served by any
// registry): a cluster partition that RPC handlers and membership listeners register with.
package org.jboss.ha.framework.interfaces;

import java.util.ArrayList;
import java.util.Vector;

public interface HAPartition
{
    /** Told when the members of the partition change. */
    public interface HAMembershipListener
    {
        void membershipChanged(Vector deadMembers, Vector newMembers, Vector allMembers);
    }

    String getNodeName();

    String getPartitionName();

    /** Names of the current members, the coordinator first. */
    Vector getCurrentView();

    void registerRPCHandler(String objectName, Object subscriber);

    void unregisterRPCHandler(String objectName, Object subscriber);

    void registerMembershipListener(HAMembershipListener listener);

    void unregisterMembershipListener(HAMembershipListener listener);

    /** Calls the method on the handler registered under objectName on every member; one result per member. */
    ArrayList callMethodOnCluster(String objectName, String methodName, Object[] args, Class[] types,
            boolean excludeSelf) throws Exception;

    /** Calls the method on the handler registered under objectName on the coordinator. */
    ArrayList callMethodOnCoordinatorNode(String objectName, String methodName, Object[] args, Class[] types,
            boolean excludeSelf) throws Exception;
}
