/*
 * JMX Notification for configuration changes. Constructors without a sequence number take one from
 * a static counter shared by all instances, which starts at 0 and rises by one for each such
 * construction.
 */
package com.raldaro.nitro.service.util;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

public class ConfigChangeNotification
        extends Notification
{
    private static final long       serialVersionUID = 5264605588319595699L;
    private static final AtomicLong sSeq             = new AtomicLong(0);

    protected Object                mConfigObject;

    public ConfigChangeNotification(String type,
                                    Object source,
                                    long sequenceNumber)
    {
        // The caller's sequence number is used as given and does not advance the shared counter.
        super(type, source, sequenceNumber);
    }

    public ConfigChangeNotification(String type,
                                    Object source)
    {
        super(type,
              source,
              sSeq.getAndIncrement());
    }

    public ConfigChangeNotification(String type,
                                    Object source,
                                    String message)
    {
        super(type,
              source,
              sSeq.getAndIncrement(),
              message);
    }
}
