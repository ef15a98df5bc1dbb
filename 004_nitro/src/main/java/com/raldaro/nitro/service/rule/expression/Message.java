package com.raldaro.nitro.service.rule.expression;

import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.rule.expression.mparser.ParsedMessage;
import com.raldaro.nitro.service.rule.expression.mparser.ParsedMessageException;
import com.raldaro.nitro.service.rule.expression.mparser.ParsedMessageFactory;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents a message that produces a localized string when evaluated.
 *
 */
@Hibernated
public class Message extends RuleVariable implements IUnmarshallable, IMarshallable {
    private static final long serialVersionUID = 7_201_505_567_025_652_128L;

    /**
     * Transient parse caches are rebuilt on demand after deserialization.
     */
    protected transient ParsedMessage mParsedMessage;

    /**
     * mLocalizedText and mLocalizedParsedMessage form a pair. The parse is reused only while the
     * translated text stays the same.
     */
    private transient String mLocalizedText;
    private transient ParsedMessage mLocalizedParsedMessage;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";


    public Message() {
    }

    public Message(String name, String text) {
        super(name, text);
    }

    /**
     * Synchronized because it writes shared cache fields, including mText, that concurrent
     * evaluate calls would otherwise race on.
     */
    private synchronized ParsedMessage init(LocalizationServiceMBean localizator, String classPath) throws PrepareVariableException {
        try {

            // Null text is stored back as empty, so lookup and parsing always get a string. Later
            // marshalling then writes empty content.
            if (mText == null)
                mText = "";

            // Get the localized string for the text of this object in the UI locale. If no translation can be
            // found, then the text is returned.
            // We check for a translation every time, but use a cached ParsedMessage unless the
            // translated text has changed.
            String locMessage = localizator.getLocalizedString(classPath, "rule_messages", mText, mText);

            // if the current message must not be localized or if no translation has been found then we use the
            // default message and a cache object
            if (locMessage.equals(mText)) {
                // Built once and kept. It is not rebuilt if mText changes after the first call.
                if (mParsedMessage == null) {
                    mParsedMessage = ParsedMessageFactory.buildParsedMessage(mText);
                }

                return mParsedMessage;

                //  according to this point, a translation has been found and the message must be localized with
                //  the associated cache object. The cache object must be updated or created if the localized
                //  text has been updated.
            } else {
                // Reparse when no localized parse exists yet or the translation now differs from
                // the one last parsed.
                if (mLocalizedParsedMessage == null || !locMessage.equals(mLocalizedText)) {
                    mLocalizedParsedMessage = ParsedMessageFactory.buildParsedMessage(locMessage);
                    mLocalizedText = locMessage;
                }
                return mLocalizedParsedMessage;
            }

        } catch (ParsedMessageException e) {
            // Parse errors surface as PrepareVariableException with the original as the cause.
            throw new PrepareVariableException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the message (translated if available), fills its parameters from
     * evaluatedExpressions by name, and formats the result.
     */
    public String evaluate(Map<String, Object> evaluatedExpressions, LocalizationServiceMBean locator,
                           String classPath) throws PrepareVariableException {
        ParsedMessage initialized = init(locator, classPath);

        List<String> messageParams = initialized.getParameters();
        Object[] substitutionData = new Object[messageParams.size()];

        int index = 0;
        for (String paramName : messageParams) {
            // Values are placed in the order returned by getParameters. A parameter missing from
            // the map becomes null.
            substitutionData[index] = evaluatedExpressions.get(paramName);

            ++index;
        }

        // Adjusts the values in the array before formatting, so this must run before printf.
        initialized.autoFormatParameters(substitutionData);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        PrintStream ps = new PrintStream(baos);

        try {
            // Any failure here, including a format that does not match the values, is rethrown as
            // PrepareVariableException.
            ps.printf(initialized.getMessage(), substitutionData);
        } catch (Throwable t) {
            throw new PrepareVariableException(t);
        }

        // PrintStream and toString both use the platform default charset, so the text decodes
        // consistently.
        return baos.toString();
    }

    /**
     * Clones this message, including a copy of the parsed message if one exists.
     *
     * @return An instance with new instantiation of the ParsedMessage object
     * @throws CloneNotSupportedException
     */
    public Message getClonedConfiguration() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. Only mParsedMessage gets its own copy; the
        // localized text and its parse stay shared with this instance.
        Message clone = (Message) super.clone();

        //Create a new instance of the parsed message object if available
        if (mParsedMessage != null) {
            clone.mParsedMessage = (ParsedMessage) this.mParsedMessage.clone();
        } else {
            clone.mParsedMessage = null;
        }

        return clone;
    }

    /**
     * Parses only to raise syntax errors. The result is discarded and no cache field changes.
     */
    public void validate() throws ParsedMessageException {
        ParsedMessageFactory.buildParsedMessage(mText);
    }

    //=== JIBX ============================================================================================ JIBX =

    public static Message JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new Message();
    }

    public final Message JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        mName = ctx.attributeText(null, "name", null);
        ctx.popObject();
        return this;
    }

    public final Message JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        mText = ctx.parseContentText();
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // 59 must stay equal to the value returned by JiBX_getIndex and used in marshal.
        ctx.getUnmarshaller(59).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // A null name writes no attribute.
        if (mName != null) ctx.attribute(0, "name", mName);
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        if (mText != null) { try { ctx.writeCData(mText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); } }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(59, "com.raldaro.nitro.service.rule.expression.Message").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        // Same index as the unmarshal and marshal lookups. Changing one alone breaks the pairing.
        return 59;
    }
}
