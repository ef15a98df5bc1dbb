package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

//NOTE: keep the following interfaces as similar as possible
//The versions should keep as close as possible so that is easy to migrate code between them.
//The differences are primarily how object are transmitted (serialized or RMI)
// - there's a SerializableVersion (or suffix Service) that uses Serializable and this is to be used within a single JVM on the public/MBean side
// - there's a non-Serializable version (suffix Retriever) that passes the original object and returns it and all the operations
//    called on that object are RMI operations.
public interface RemoteAlarmAccessServiceMBean extends AbstractNitrogenServiceMBean, RemoteAlarmAccessor
{

}
