/*
 * Expression whose text is a condition script and whose name both constructors fix to the
 * Condition class name. Its XML binding reads and writes only the element text, never a name
 * attribute.
 */
package com.raldaro.nitro.service.rule.expression;

import com.raldaro.nitro.util.annotation.Hibernated;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class Condition extends Expression {
    /**
     * Used by the binding's instance factory; the text stays empty until unmarshalling fills it.
     */
    protected Condition() { super(Condition.class.getName(), ""); }

    public Condition(String text) {
        super(Condition.class.getName(), text);
    }

    //=== JIBX ============================================================================================ JIBX =

    public static Condition JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException {
        return new Condition();
    }

    public final Condition JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        mText = ctx.parseContentText();
        ctx.popObject();
        return this;
    }

    public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // Writes the text as CDATA and skips it when null; an IOException from the writer is
        // rethrown as JiBXException.
        if (mText != null) { try { ctx.writeCData(mText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); } }
        ctx.popObject();
    }
}
