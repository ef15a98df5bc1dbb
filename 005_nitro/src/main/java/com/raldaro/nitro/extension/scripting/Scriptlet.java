package com.raldaro.nitro.extension.scripting;

/**
 * Extension point for providing client extensions called by on-prem scripting.
 * The intent is that C# extensions can be written in such a way as they serve as a glue layer 
 * that invokes on-prem specific code.
 */
public interface Scriptlet {

	/**
	 * Invokes the scipt with a namespace and single scriptlet name.
	 * Scriptlets must return simple data not requiring a CIM-XML representation.
	 * More complex data can be created from TopologyObject's as desired.
	 * 
	 * @param request a description of the scriptlet to invoke.
	 * @param context execution context information, such as scope information.
	 * @return the value returned by the scriptlet (if any).
	 */
	public Object invoke(ScriptletInvocationRequest request, ScriptletInvocationContext context);

}
