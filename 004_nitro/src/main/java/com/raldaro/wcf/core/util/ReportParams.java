package com.raldaro.wcf.core.util;

import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * The parameters of a report run: the user it runs for and its context values by name. Bound to
 * XML by the ReportParams binding (JiBX_ReportParamsFactory).
 */
public class ReportParams implements IMarshallable
{
    /** Binding factories that map this class. */
    public static final String JiBX_bindingList = "|com.raldaro.wcf.core.util.JiBX_ReportParamsFactory|";

    private String userId;

    private Map<String, Object> context = new HashMap<String, Object>();

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * @return the live map of context values.
     */
    public Map<String, Object> getContext()
    {
        return context;
    }

    public int JiBX_getIndex()
    {
        return 0;
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller(0, "com.raldaro.wcf.core.util.ReportParams").marshal(this, ctx);
    }
}
