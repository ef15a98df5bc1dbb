/*
 * Serializes a topology object as just its unique id, and on reading looks the object up again
 * through the registered SerializationSupport. readResolve then replaces this wrapper with that
 * object, so a caller deserializes a TopologyObject directly.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;

public class TopologyObjectReference
  implements Externalizable
{
  private static final LogCategory CAT = LogCategory.getInstance(TopologyObjectReference.class);

  private static final long serialVersionUID = 1L;
  private static final int VERSION = 1;
  private TopologyObject mTopologyObject;

  public TopologyObjectReference()
  {
  }

  public TopologyObjectReference(TopologyObject obj)
  {
    mTopologyObject = obj;
  }

  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    // serialization format version
    in.readInt();
    String uniqueId = in.readUTF();
    SerializationSupport support = SerializationSupport.INSTANCE.get();
    if (support == null) {
      throw new IllegalStateException("No SerializationSupport Service is registered.");
    }

    try {
      // Only the unique id is stored, so no particular version is requested. If the object is not
      // found, the error is logged and mTopologyObject stays null, which readResolve then returns.
      mTopologyObject = support.getObject(uniqueId);
    } catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
      CAT.debug("Topology Object Not Found.", tonfe);
      CAT.log("objectNotFound", new Object[] { uniqueId });
    }
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeInt(1);
    out.writeUTF(mTopologyObject.getUniqueId());
  }

  public Object readResolve()
    throws ObjectStreamException
  {
    return mTopologyObject;
  }
}
