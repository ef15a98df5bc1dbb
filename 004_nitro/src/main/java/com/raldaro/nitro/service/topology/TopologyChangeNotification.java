/*
 * JMX notification describing a single topology object change. The changed object travels in the
 * notification's user data, together with its previous version, the changes keyed by property and
 * an add, change or delete type. When the notification is built directly, the type is derived
 * unless one is passed in, and the sequence number and timestamp come from the object's version
 * and effective start date. Serialization writes only the unique id, the version numbers, the
 * type, the source and the changes by property name. readExternal rebuilds the objects through the
 * registered SerializationSupport, so both methods must keep the same field order.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.Notification;
import javax.management.ObjectName;

public class TopologyChangeNotification extends Notification
  implements Externalizable
{
  private static final LogCategory CAT = LogCategory.getInstance(TopologyChangeNotification.class);

  public static final String NOTIFY_TOPOLOGY_ADD = "topology.add";

  public static final String NOTIFY_TOPOLOGY_CHANGE = "topology.change";

  public static final String NOTIFY_TOPOLOGY_DELETE = "topology.delete";

  private static final long serialVersionUID = 1L;
  private static final int VERSION = 2;
  protected String mType;
  protected TopologyObject mPreviousVersion;
  private Map<TopologyProperty, PropertyValueChange> mChanges;

  /**
   * No-argument form required by Externalizable. readExternal fills in the real fields afterwards.
   */
  public TopologyChangeNotification()
  {
    super("topology.change", "topology.change", 0L);
  }

  public TopologyChangeNotification(String type, ObjectName source, TopologyObject obj, TopologyObject oldVer, Map<TopologyProperty, PropertyValueChange> changes)
  {
    super(getNotificationType(obj, oldVer), source, obj.getVersion(), obj.getEffectiveStartDate().getTime());
    super.setUserData(obj);
    mPreviousVersion = oldVer;
    // An explicit type changes only what getType reports. The type handed to Notification's
    // constructor is always the derived one.
    mType = (type != null ? type : getNotificationType(obj, oldVer));
    mChanges = changes;
  }

  /**
   * The checks run in order: version 1 means add, an effective end date at or before now means
   * delete, a missing previous version means add, and anything else is change. For example,
   * version 3 ending in the future with a previous version gives change.
   */
  public static String getNotificationType(TopologyObject obj, TopologyObject currentVersion) {
    if (obj.getVersion() == 1)
      return "topology.add";
    if (obj.getEffectiveEndDate().getTime() <= System.currentTimeMillis())
    {
      return "topology.delete";
    }if (currentVersion == null)
      return "topology.add";
    return "topology.change";
  }

  public String getType()
  {
    return mType;
  }

  public String toString() {
    return "TopologyChangeNotification: type=" + mType + "; object=" + getTopologyObject().getUniqueId() + " (" + getTopologyObject().getTopologyType().getName() + ")" + "; version=" + getTopologyObject().getVersion();
  }

  public TopologyObject getTopologyObject()
  {
    return (TopologyObject)getUserData();
  }

  public TopologyObject getPreviousVersion()
  {
    return mPreviousVersion;
  }

  public Map<TopologyProperty, PropertyValueChange> getChanges()
  {
    return mChanges;
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    SerializationSupport support = SerializationSupport.INSTANCE.get();
    if (support == null) {
      throw new IllegalStateException("No SerializationSupport instance registered.");
    }
    // serialization format version
    in.readInt();

    String uniqueID = in.readUTF();

    int objVersion = in.readInt();
    TopologyObject obj = support.getObject(uniqueID, objVersion);
    setUserData(obj);

    // Integer.MIN_VALUE is the marker writeExternal writes when there is no previous version.
    int previousVersion = in.readInt();
    if (previousVersion != Integer.MIN_VALUE) {
      mPreviousVersion = support.getObject(uniqueID, previousVersion);
    }

    mType = in.readUTF();

    setSource(in.readObject());

    // The sequence number and timestamp are recomputed from the loaded object rather than read
    // from the stream.
    setSequenceNumber(obj.getVersion());
    setTimeStamp(obj.getEffectiveStartDate().getTime());

    int numChanges = in.readInt();
    if (numChanges > 0) {
      mChanges = new HashMap(4);
      for (int i = 0; i < numChanges; i++) {
        String propertyName = in.readUTF();
        PropertyValueChange change = (PropertyValueChange)in.readObject();
        try
        {
          // Changes travel keyed by property name and are bound again to the object's type. A name
          // the type does not define throws IllegalArgumentException, and that change is logged
          // and dropped.
          TopologyProperty prop = (TopologyProperty)obj.getType().getProperty(propertyName);
          mChanges.put(prop, change);
        } catch (IllegalArgumentException iae) {
          CAT.ignoreException("Property " + propertyName + " not defined on type " + obj.getType().getName(), iae);
        }
      }
    }
    else {
      // A zero count, which writeExternal also writes for null changes, comes back as an immutable
      // empty map.
      mChanges = Collections.emptyMap();
    }
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeInt(2);

    TopologyObject obj = (TopologyObject)getUserData();
    out.writeUTF(obj.getUniqueId());
    out.writeInt(obj.getVersion());

    if (mPreviousVersion != null) {
      out.writeInt(mPreviousVersion.getVersion());
    } else {
      out.writeInt(Integer.MIN_VALUE);
    }
    out.writeUTF(mType);

    out.writeObject(getSource());

    if (mChanges != null) {
      out.writeInt(mChanges.size());
      for (Map.Entry<TopologyProperty, PropertyValueChange> entry : mChanges.entrySet()) {
        out.writeUTF(entry.getKey().getName());
        out.writeObject(entry.getValue());
      }
    } else {
      out.writeInt(0);
    }
  }
}
