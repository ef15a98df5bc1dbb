package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Used to notify interested parties that one of the topological types of objects being managed has been modified
 * in some way, as in a version change.
 * <p/>
 * This class is {@code Externalizable}; the topology type is written as its identifier and resolved again through the
 * registered {@code SerializationSupport} when read.
 * <p/>
 * The {@code notificationType} parameter to the constructor is optional, allowing the client code to supply the
 * correct information. If the {@code notificationType} is {@code null}, then the notification type will be guessed at
 * as well as possible.
 *
 */
public class TopologyTypeChangeNotification extends Notification implements Externalizable
{
    private static final long serialVersionUID = 1L;
    private static final int VERSION = 1;

    public static final String NOTIFY_TOPOLOGY_TYPE_ADD = "topology.type.add";
    public static final String NOTIFY_TOPOLOGY_TYPE_DELETE = "topology.type.delete";
    public static final String NOTIFY_TOPOLOGY_TYPE_CHANGE = "topology.type.change";

    /**
     * The previous version of the changed TopologyType, if readily available. Only its version number is written
     * when externalized.
     */
    protected TopologyType mPreviousVersion;

    /**
     * The notification type as read by readExternal, which Notification has no setter for; {@code null} when the
     * constructor set it.
     */
    private String mType;

    /**
     * Constructor for {@code Externalizable} serialization only.
     */
    public TopologyTypeChangeNotification()
    {
        // Sequence number 0 and a placeholder type. readExternal sets the type, source, user data,
        // sequence number and timestamp.
        super(NOTIFY_TOPOLOGY_TYPE_CHANGE, NOTIFY_TOPOLOGY_TYPE_CHANGE, 0);
    }

    /**
     * Sets the receiver's notification type, source and user data. Sequence number is set to the
     * version number of the topology type, and the notification timestamp is set to effective start date.
     *
     * @param notificationType type of notification, or {@code null} to determine it automatically
     * @param source           object that originated the notification
     * @param changedType      the new version of the object that changed
     * @param currentType      the old version of the changed object. This field may be null for {@code
     *                         NOTIFY_TOPOLOGY_TYPE_ADD} or {@code NOTIFY_TOPOLOGY_TYPE_DELETE} changes.
     */
    public TopologyTypeChangeNotification(final String notificationType, ObjectName source, TopologyType changedType,
                                          TopologyType currentType)
    {
        // The sequence number is the type version and the timestamp is the effective start date.
        // changedType must not be null, and neither may its start date.
        super((notificationType != null) ? notificationType : getNotificationType(changedType, currentType),
                source, changedType.getVersion(), changedType.getEffectiveStartDate().getTime());
        super.setUserData(changedType);
        // May be null. writeExternal then writes Integer.MIN_VALUE in its place.
        mPreviousVersion = currentType;
    }

    /**
     * Determines the type of the notification: an add if the new instance is the first version or no old instance
     * exists, otherwise a change.
     *
     * @param type  The new instance.
     * @param old   The old instance.
     *
     * @return  The notification type.
     */
    public static String getNotificationType(TopologyType type, TopologyType old)
    {
        // version 1 is the initial version of a type
        if (type.getVersion() == 1)
            return NOTIFY_TOPOLOGY_TYPE_ADD;

        // Not version 1 and no old instance known: still treated as an add.
        if (old == null)
            return NOTIFY_TOPOLOGY_TYPE_ADD;

        return NOTIFY_TOPOLOGY_TYPE_CHANGE;
    }

    public String getType()
    {
        return (mType != null) ? mType : super.getType();
    }

    /**
     * Returns the changed topology type.
     *
     * @return the changed topology type.
     */
    public TopologyType getTopologyType()
    {
        return (TopologyType)super.getUserData();
    }

    /**
     * Returns the previous version of the changed topology type, if readily available, or {@code null} if not.
     *
     * @return the previous version of the changed topology type, if readily available, or {@code null} if not.
     */
    public TopologyType getPreviousVersion()
    {
        return mPreviousVersion;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // The type is rebuilt through a support object held per thread or context, so it must be
        // registered before the object is read.
        SerializationSupport support = SerializationSupport.INSTANCE.get();
        if (support == null)
            throw new IllegalStateException("No SerializationSupport instance registered.");

        // version
        in.readInt();

        // user data: topology type identifier (namespace, name, version)
        in.readUTF();
        // The namespace is read and dropped, so the type is resolved by name and version only.
        String name = in.readUTF();
        int typeVersion = in.readInt();

        // retrieve the type
        TopologyType newType = support.getType(name, typeVersion);
        super.setUserData(newType);

        // the previous version, if any
        int prevVersion = in.readInt();
        // Integer.MIN_VALUE marks that there was no previous version. It must match the value
        // written in writeExternal.
        if (prevVersion != Integer.MIN_VALUE)
        {
            // The previous type is resolved by the same name and only a different version.
            mPreviousVersion = support.getType(name, prevVersion);
        }

        // notification type
        mType = in.readUTF();

        // source
        Object source = in.readObject();
        super.setSource(source);

        // Rebuilt from the resolved type, not read from the stream, so they match what the
        // constructor sets.
        super.setSequenceNumber(newType.getVersion());
        super.setTimeStamp(newType.getEffectiveStartDate().getTime());
    }

    /**
     * Field order must mirror readExternal: format version, namespace, name, type version,
     * previous version or sentinel, notification type, source.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // version
        out.writeInt(VERSION);

        // topology type (system defined)
        TopologyType type = (TopologyType)super.getUserData();
        out.writeUTF(type.getNamespace());
        out.writeUTF(type.getName());
        out.writeInt(type.getVersion());

        // the previous type version, if any
        if (mPreviousVersion != null)
        {
            out.writeInt(mPreviousVersion.getVersion());
        }
        else
        {
            // Sentinel for no previous version. It assumes no real type version equals
            // Integer.MIN_VALUE.
            out.writeInt(Integer.MIN_VALUE);
        }

        // notification type
        out.writeUTF(getType());

        // source
        out.writeObject(super.getSource());
    }

    public String toString()
    {
        return "TopologyTypeChangeNotification: type=" + getTopologyType().getQualifiedName() + "; version="
                + getTopologyType().getVersion();
    }
}
