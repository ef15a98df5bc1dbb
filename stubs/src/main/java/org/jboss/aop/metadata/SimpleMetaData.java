// Stand-in for JBoss AOP org.jboss.aop.metadata.SimpleMetaData (not served by any registry):
// attribute values of an invocation, by group and attribute name.
package org.jboss.aop.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SimpleMetaData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<Object, Map<Object, Object>> groups = new HashMap<Object, Map<Object, Object>>();

    public synchronized void addMetaData(Object group, Object attr, Object value)
    {
        Map<Object, Object> attrs = groups.get(group);
        if (attrs == null)
        {
            attrs = new HashMap<Object, Object>();
            groups.put(group, attrs);
        }
        attrs.put(attr, value);
    }

    public synchronized Object getMetaData(Object group, Object attr)
    {
        Map<Object, Object> attrs = groups.get(group);
        return attrs == null ? null : attrs.get(attr);
    }

    public synchronized void removeMetaData(Object group, Object attr)
    {
        Map<Object, Object> attrs = groups.get(group);
        if (attrs != null)
            attrs.remove(attr);
    }
}
