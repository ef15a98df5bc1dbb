/*
 * Holds one named script (name, optional namespace, language, description, script text, arguments,
 * return, examples and annotations) and converts it to and from XML with JiBX. Reading is two
 * calls: the unmarshalAttr method takes "name" from the enclosing start tag, then the unmarshal
 * method walks the children in order: signature (language and namespace attributes, optional
 * arguments and return), optional documentation (description, examples), the annotation container,
 * and body. The marshal pair writes the same shape back. The _1_1 variants do the same work but
 * keep this object on the context's object stack while they run.
 */
package com.raldaro.nitro.service.scripting.named;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptArgument;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptExample;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptReturn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Named Script implementation
 * <p>Rehydrates from JiBX
 * <p>Stores the ScriptArguments, ScriptReturn and ScriptExamples
 * 
 */
public class NamedScriptImpl implements NamedScript {
	public static final String ID_PREFIX = "Scr_";
	private static final String SEP_NAMESPACE = "@";
	public NamedScriptImpl() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getId()
	 */
	public String getId() {
		// With namespace "ns" and name "run" the id is "Scr_@ns@run"; with no namespace it is
		// "Scr_run". A null name is concatenated as the text "null".
		if (getNamespace()!= null) {
			return ID_PREFIX + SEP_NAMESPACE + getNamespace()+SEP_NAMESPACE+getName();
		}
		return ID_PREFIX +getName();
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getAnnotationContainer()
	 */
	public ScriptAnnotationContainer getAnnotationContainer() {
		return mAnnotationContainer;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getCartridgeName()
	 */
	public String getCartridgeName() {
		return mCartridgeName;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#setCartridgeName(java.lang.String)
	 */
	public void setCartridgeName(String componentName) {
		mCartridgeName = componentName;
	}
	
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getExamples()
	 */
	public ScriptExample[] getExamples() {
		// A null set yields an empty array rather than null; toArray allocates a new array of the
		// set's size, and HashSet iteration gives the examples no fixed order.
		ScriptExample[] emptyExamples = new ScriptExample[0];
		return (mExamples == null) ? emptyExamples : mExamples.toArray(emptyExamples);
	}
	
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getReturn()
	 */
	public ScriptReturn getReturn() {
		return mReturn;
	}
	/**
	 * Takes the concrete ScriptReturnImpl because mReturn has that type; passing null makes
	 * getReturn return null and the marshal methods skip the return element.
	 */
	public void setScriptReturn(ScriptReturnImpl scriptReturn) {
		mReturn = scriptReturn;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getName()
	 */
	public String getName() {
		return mName;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.mName = name;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getNamespace()
	 */
	public String getNamespace() {
		return mNamespace;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#setNamespace(java.lang.String)
	 */
	public void setNamespace(String namespace) {
		this.mNamespace = namespace;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getDescription()
	 */
	public String getDescription() {
		return mDescription;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#setDescription(java.lang.String)
	 */
	public void setDescription(String description) {
		this.mDescription = description;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getLanguage()
	 */
	public String getLanguage() {
		return mLanguage;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#setLanguage(java.lang.String)
	 */
	public void setLanguage(String language) {
		this.mLanguage = language;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getScriptText()
	 */
	public String getScriptText() {
		return mScriptText;
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#setScriptText(java.lang.String)
	 */
	public void setScriptText(String scriptText) {
		this.mScriptText = scriptText;
	}
	
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript#getArguments()
	 */
	public ScriptArgument[] getArguments() {
		// Same null handling as getExamples; the arguments come back in the list's order.
		ScriptArgument[] emtpyArgs = new ScriptArgument[0];
		return (mArguments == null) ? emtpyArgs : mArguments.toArray(emtpyArgs);
	}
	private String mName;
	private String mNamespace;
	private String mDescription;
	/**
	 * This default lasts only until an unmarshal runs: reading a signature without a language
	 * attribute sets it to null.
	 */
	private String mLanguage = "GROOVY-1.5.4";
	private String mScriptText;
	private String mCartridgeName;
	/**
	 * Starts empty rather than null; unmarshalling passes this existing list to be filled when
	 * arguments are present, and sets the field to null when they are absent.
	 */
	private List <ScriptArgumentImpl> mArguments = new ArrayList<ScriptArgumentImpl>(4);
	/**
	 * Starts as an empty return, so a new script reports a non-null return until unmarshalling
	 * meets a signature with no return element, which sets this to null.
	 */
	private ScriptReturnImpl mReturn = new ScriptReturnImpl();
	private Set <ScriptExampleImpl> mExamples = new HashSet<ScriptExampleImpl>(4);
	/**
	 * Null until the first unmarshal creates it; both marshal methods call it without a null
	 * check, so it must be set before marshalling.
	 */
	private ScriptAnnotationContainerImpl mAnnotationContainer;

	/**
	 * Pipe-delimited binding factory class names that the JiBX runtime reads to find the bindings
	 * for this class.
	 */
	public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

/**
 * Reads the required "name" attribute of the current start tag, so it has to run before the
 * content unmarshal, while the parser is still on that tag.
 */
public final NamedScriptImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
        throws JiBXException {
    mName = ctx.attributeText(null, "name");
    return this;
}
public final NamedScriptImpl JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {

    List arguments;
    ScriptReturnImpl scriptReturn;
    Set examples;
    ScriptAnnotationContainerImpl annotationContainer;

    // Language and namespace use a null default, so absent attributes overwrite any earlier value,
    // including the field's initial language.
    ctx.parseToStartTag(null, "signature");
    mLanguage =ctx.attributeText(null, "language", null);
    mNamespace =ctx.attributeText(null, "namespace", null);
    ctx.parsePastStartTag(null, "signature");
    // The argument list is optional: when present, the existing list (or a new one if null) is
    // filled; when absent, mArguments becomes null and getArguments returns an empty array.
    if (((IUnmarshallingContext)ctx).getUnmarshaller(139).isPresent(ctx)) {
        arguments = mArguments;
        if (arguments == null) {
            arguments = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(ctx);
        }
        mArguments = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_35(arguments, ctx);
    } else {
        mArguments = null;
    }
    // The return element is optional too; the current mReturn is passed to the unmarshaller as the
    // target, and a missing element clears the field.
    if (((IUnmarshallingContext)ctx).getUnmarshaller(138).isPresent(ctx)) {
        scriptReturn = mReturn;
        mReturn = scriptReturn = (ScriptReturnImpl)((IUnmarshallingContext)ctx).getUnmarshaller(138).unmarshal(scriptReturn, (IUnmarshallingContext)ctx);
    } else {
        mReturn = null;
    }
    ctx.parsePastCurrentEndTag(null, "signature");
    // If documentation is absent, mDescription and mExamples keep what they held before, which for
    // a new object means a null description and an empty example set.
    if (((IUnmarshallingContext)ctx).isAt(null, "documentation")) {
        ctx.parsePastStartTag(null, "documentation");
        if (((IUnmarshallingContext)ctx).isAt(null, "description")) {
            ctx.parsePastStartTag(null, "description");
            mDescription = ctx.parseContentText();
            ctx.parsePastCurrentEndTag(null, "description");
        }
        // Reaching the documentation end tag right after the description means no examples, and
        // the set is cleared to null rather than emptied.
        if (ctx.isEnd()) {
            mExamples = null;
        } else {
            examples = mExamples;
            if (examples == null) {
                examples = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_35(ctx);
            }
            mExamples = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_36(examples, ctx);
        }
        ctx.parsePastCurrentEndTag(null, "documentation");
    }
    // The annotation container is not optional here: it is created if needed and always
    // unmarshalled between documentation and body.
    annotationContainer = mAnnotationContainer;
    if (annotationContainer == null) {
        annotationContainer = ScriptAnnotationContainerImpl.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
    }
    mAnnotationContainer = annotationContainer.JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
    // The body element is required, and its text becomes the script text.
    ctx.parsePastStartTag(null, "body");
    mScriptText = ctx.parseContentText();
    ctx.parsePastCurrentEndTag(null, "body");
    return this;
}
public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
    // The caller must already have opened the enclosing start tag and not yet closed it.
    ctx.attribute(0, "name", mName);
}
public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {

    // Attributes go out between startTagAttributes and closeStartContent; a null language or
    // namespace is left out, and it reads back as null.
    ctx.startTagAttributes(0, "signature");
    if (mLanguage != null) {
        ctx.attribute(0, "language", mLanguage);
    }
    if (mNamespace != null) {
        ctx.attribute(0, "namespace", mNamespace);
    }
    ctx.closeStartContent();
    if (mArguments != null) {
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_37(mArguments, ctx);
    }
    if (mReturn != null) {
        ((IMarshallingContext)ctx).getMarshaller(138, "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl").marshal(mReturn, (IMarshallingContext)ctx);
    }
    ctx.endTag(0, "signature");
    // Documentation and description are always written, even when empty, so a null description
    // reads back as an empty string and the documentation branch of unmarshalling is always taken.
    ctx.startTag(0, "documentation");
    ctx.startTag(0, "description");
    if (mDescription != null) {
        try { ctx.writeCData(mDescription); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
    }
    ctx.endTag(0, "description");
    // Null examples write nothing, so documentation ends right after the description, which
    // unmarshalling turns back into a null set.
    if (mExamples != null) {
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_38(mExamples, ctx);
    }
    ctx.endTag(0, "documentation");
    mAnnotationContainer.JiBX_MonitoringPolicies_marshal_1_0(ctx);
    ctx.startTag(0, "body");
    // A null script text leaves the body element empty, which reads back as an empty string.
    if (mScriptText != null) {
        try { ctx.writeCData(mScriptText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
    }
    ctx.endTag(0, "body");
}
public final NamedScriptImpl JiBX_MonitoringPolicies_unmarshalAttr_1_1(UnmarshallingContext ctx)
        throws JiBXException {
    // Same as unmarshalAttr_1_0, but this object is pushed as tracked on the context's stack for
    // the read and popped afterwards.
    ctx.pushTrackedObject(this);
    mName = ctx.attributeText(null, "name");
    ctx.popObject();;
    return this;
}
public final NamedScriptImpl JiBX_MonitoringPolicies_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException {
    List arguments;
    ScriptReturnImpl scriptReturn;
    Set examples;
    ScriptAnnotationContainerImpl annotationContainer;
    // Mirrors unmarshal_1_0 step for step with this object pushed on the context's object stack;
    // the popObject at the end must balance this push or later stack users see the wrong top.
    ctx.pushObject(this);
    ctx.parseToStartTag(null, "signature");
    mLanguage =ctx.attributeText(null, "language", null);
    mNamespace =ctx.attributeText(null, "namespace", null);
    ctx.parsePastStartTag(null, "signature");
    if (((IUnmarshallingContext)ctx).getUnmarshaller(139).isPresent(ctx)) {
        arguments = mArguments;
        if (arguments == null) {
            arguments = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(ctx);
        }
        mArguments = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_35(arguments, ctx);
    } else {
        mArguments = null;
    }
    if (((IUnmarshallingContext)ctx).getUnmarshaller(138).isPresent(ctx)) {
        scriptReturn = mReturn;
        mReturn = scriptReturn = (ScriptReturnImpl)((IUnmarshallingContext)ctx).getUnmarshaller(138).unmarshal(scriptReturn, (IUnmarshallingContext)ctx);
    } else {
        mReturn = null;
    }
    ctx.parsePastCurrentEndTag(null, "signature");
    if (((IUnmarshallingContext)ctx).isAt(null, "documentation")) {
        ctx.parsePastStartTag(null, "documentation");
        if (((IUnmarshallingContext)ctx).isAt(null, "description")) {
            ctx.parsePastStartTag(null, "description");
            mDescription = ctx.parseContentText();
            ctx.parsePastCurrentEndTag(null, "description");
        }
        if (ctx.isEnd()) {
            mExamples = null;
        } else {
            examples = mExamples;
            if (examples == null) {
                examples = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_35(ctx);
            }
            mExamples = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_36(examples, ctx);
        }
        ctx.parsePastCurrentEndTag(null, "documentation");
    }
    annotationContainer = mAnnotationContainer;
    if (annotationContainer == null) {
        annotationContainer = ScriptAnnotationContainerImpl.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
    }
    mAnnotationContainer = annotationContainer.JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
    ctx.parsePastStartTag(null, "body");
    mScriptText = ctx.parseContentText();
    ctx.parsePastCurrentEndTag(null, "body");
    ctx.popObject();;
    return this;
}
public final void JiBX_MonitoringPolicies_marshalAttr_1_1(MarshallingContext ctx) throws JiBXException {
    // Pushes this object only for the attribute write and pops it again, leaving the stack as it
    // found it.
    ctx.pushObject(this);
    ctx.attribute(0, "name", mName);
    ctx.popObject();;
}
public final void JiBX_MonitoringPolicies_marshal_1_1(MarshallingContext ctx) throws JiBXException {
    // Produces the same output as marshal_1_0, framed by a push and pop of this object on the
    // context's stack.
    ctx.pushObject(this);
    ctx.startTagAttributes(0, "signature");
    if (mLanguage != null) {
        ctx.attribute(0, "language", mLanguage);
    }
    if (mNamespace != null) {
        ctx.attribute(0, "namespace", mNamespace);
    }
    ctx.closeStartContent();
    if (mArguments != null) {
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_37(mArguments, ctx);
    }
    if (mReturn != null) {
        ((IMarshallingContext)ctx).getMarshaller(138, "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl").marshal(mReturn, (IMarshallingContext)ctx);
    }
    ctx.endTag(0, "signature");
    ctx.startTag(0, "documentation");
    ctx.startTag(0, "description");
    if (mDescription != null) {
        try { ctx.writeCData(mDescription); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
    }
    ctx.endTag(0, "description");
    if (mExamples != null) {
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_38(mExamples, ctx);
    }
    ctx.endTag(0, "documentation");
    mAnnotationContainer.JiBX_MonitoringPolicies_marshal_1_0(ctx);
    ctx.startTag(0, "body");
    if (mScriptText != null) {
        try { ctx.writeCData(mScriptText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
    }
    ctx.endTag(0, "body");
    ctx.popObject();;
}
}
