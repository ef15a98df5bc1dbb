/*
 * Holds a script's annotations in a set, looks them up by name, and reads and writes that set for
 * JiBX. Every lookup method goes through one linear scan by exact name. The container has no
 * element of its own: its unmarshal and marshal methods handle only the annotation sequence at the
 * parent's current position.
 */
package com.raldaro.nitro.service.scripting.named;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;

import java.util.HashSet;
import java.util.Set;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ScriptAnnotationContainerImpl implements ScriptAnnotationContainer {

	public ScriptAnnotationContainerImpl() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer#getAnnotation(java.lang.String)
	 */
	public ScriptAnnotation getAnnotation(String name) {
		return findAnnotation (name);
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer#getAnnotations()
	 */
	public ScriptAnnotation[] getAnnotations() {
		// Returns a new array in HashSet iteration order, so the order is not fixed; with no
		// annotations it is empty.
		return mAnnotations.toArray(new ScriptAnnotation[0]);
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer#isAnnotationPresent(java.lang.String)
	 */
	public boolean isAnnotationPresent(String name) {
		return null != findAnnotation (name);
	}
	/* (non-Javadoc)
	 * @see com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer#getAnnotationValue(java.lang.String)
	 */
	public String getAnnotationValue(String name) {
		ScriptAnnotation annotation = findAnnotation (name);
		if (null != annotation) return annotation.getValue ();
		return null;
	}
	private ScriptAnnotationImpl findAnnotation (String name) {
		// Returns the first annotation whose name equals the argument, case-sensitive; with
		// duplicate names, which one is returned depends on HashSet order.
		for (ScriptAnnotationImpl annotation : mAnnotations) {
			if (annotation.getName ().equals (name)) return annotation;
		}
		return null;
	}
	private Set <ScriptAnnotationImpl> mAnnotations = new HashSet<ScriptAnnotationImpl> (4);

	public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
/**
 * Factory used by the parent's unmarshal when it has no container yet.
 */
public static ScriptAnnotationContainerImpl JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
    return new ScriptAnnotationContainerImpl();
}
public final ScriptAnnotationContainerImpl JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
    Set annotations;

    ctx.pushTrackedObject(this);
    annotations = mAnnotations;
    // The existing set is passed on to be filled; a new one is created only if the field was null.
    if (annotations == null) {
        annotations = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_35(ctx);
    }
    mAnnotations = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_37(annotations, ctx);
    ctx.popObject();;
    return this;
}
public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    // Writes the annotations with no wrapping element, straight into the parent's content.
    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_39(mAnnotations, ctx);
    ctx.popObject();;
}
}
