/*
 * Holds one rule action: the name of the action to run, plus sets of messages, variable references
 * and registry value references that become its parameters. fire asks the action service for the
 * action's parameter metadata, then evaluates messages, registry lookups and variable aliases into
 * one name-to-value map. It wraps each entry with its metadata and hands the result to
 * ActionService.invoke. The hand-written JiBX methods read and write the id, action and
 * description attributes and the three optional child elements. An absent element leaves the
 * matching set null, so evaluation reads through the IgnoreEmpty getters.
 */
package com.raldaro.nitro.service.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.action.api.Action;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.InvalidActionParameterException;
import com.raldaro.nitro.service.action.api.SimpleActionParameter;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.rule.expression.RegistryVariableReference;
import com.raldaro.nitro.service.rule.expression.VariableReference;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * Action handlers, for Foglight rules
 *
 *
 */
public class ActionHandler implements Cloneable, Serializable, IUnmarshallable,
		IMarshallable {

	/**
	 * Builds a handler in code; id and description stay null and the three reference sets start
	 * empty.
	 */
	public ActionHandler( String actionName ){
		mActionName = actionName;
	}
	
	/**
	 * Don't delete this - it is used when a rule is unmarshalled
	 */
	public ActionHandler () {
		
	}
	
	public String getId(){
		return mId;
	}
	
	/**
	 * @param id the id to set
	 */
	private void setId(String id) {
		mId = id;
	}

	/**
	 * Nulls the id, the same effect as clearID; once the id is null, marshalling omits the id
	 * attribute.
	 */
	public void clearVersionInfo() {
		mId = null;
	}

	/**
	 * Returns the field itself, so changes write through; it is null after unmarshalling a handler
	 * that has no registry-value-references element.
	 */
	public Set<RegistryVariableReference> getRegistryVariableReferences(){
		return mRegistryValueReferences;
	}
	
	/**
	 * Returns the live set, or an immutable empty set when unmarshalling left the field null, so
	 * callers can loop without a null check.
	 */
	public Set<RegistryVariableReference> getRegistryVariableReferencesIgnoreEmpty(){
		if ( mRegistryValueReferences != null ){
			return mRegistryValueReferences;
		}
		return Collections.emptySet();
	}
	
	public Set<VariableReference> getVariableReferences(){
		return mVarReferences;
	}
	
	/**
	 * Null-to-empty view of the variable references, with the same rule as the registry variant.
	 */
	public Set<VariableReference> getVariableReferencesIgnoreEmpty(){
		if ( mVarReferences != null ){
			return mVarReferences;
		}
		return Collections.emptySet();
	}
	
	public Set<Message> getMessages(){
		return mMessages;
	}
	
	/**
	 * Null-to-empty view of the messages, with the same rule as the registry variant.
	 */
	public Set<Message> getMessagesIgnoreEmpty(){
		if ( mMessages != null ){
			return mMessages;
		}
		return Collections.emptySet();
	}
	
	/**
	 * Replaces the field with a new set that holds the argument's elements, so later changes to
	 * the caller's set do not reach this handler; a null argument makes addAll throw
	 * NullPointerException.
	 */
	public void setRegistryVariableReferences( Set<RegistryVariableReference> a_registryValueReferences ){
		 mRegistryValueReferences = new HashSet<RegistryVariableReference>(4);
		 mRegistryValueReferences.addAll(a_registryValueReferences);
	}
	
	/**
	 * Same copy-into-a-new-set rule as setRegistryVariableReferences.
	 */
	public void setVariableReferences(Set<VariableReference> a_variableReferences){
		mVarReferences = new HashSet<VariableReference>(4);
		mVarReferences.addAll(a_variableReferences);
		
	}
	
	/**
	 * Same copy-into-a-new-set rule as setRegistryVariableReferences.
	 */
	public void setMessages( Set<Message> a_messages ){
		mMessages = new HashSet<Message>(4);
		mMessages.addAll(a_messages);
	}
	
	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return mActionName;
	}

	/**
	 * @param actionName
	 *            the actionName to set
	 */
	public void setActionName(String actionName) {
		this.mActionName = actionName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	/**
	 * Fire this alert
	 */
	public void fire( String scopingTopologyObjectId, Map<String, Object> evaluatedVariables, ActionServiceMBean actionService,
			RegistryServiceMBean registryServiceMBean, TopologyServiceMBean topologyServiceMBean,
			LocalizationServiceMBean localizationServiceMBean, long when, String cartridgeName){
		// New maps are built on each firing; parameters is handed to the action service and held
		// by the queued invoker, so it must not be reused across calls.
		Map<String,ActionParameter> parameters = new HashMap<String, ActionParameter>(4);
		Map<String,ActionParameterMetaData> parametersMetaData = new HashMap<String, ActionParameterMetaData>(
				4);
		// If the action is not registered, the metadata lookup fails with
		// ActionInvocationException, and the firing is logged and abandoned before any variable is
		// evaluated.
		try{ 
			//populate all the metadata for parameters, keyed by name
			Collection<ActionParameterMetaData> parametersMetaDataColl = actionService.getParametersMetadata(getActionName());
			for ( ActionParameterMetaData metadata : parametersMetaDataColl ){
				parametersMetaData.put(metadata.getName(), metadata);
			}
		}catch ( ActionInvocationException e ){
			CAT.log("failureGetParamInfo", getActionName(),e);
			return;
		}
		//evaluate all the parameters listed on our action
		evaluatedVariables = Rule.evaluateMessages(getMessagesIgnoreEmpty(), evaluatedVariables, localizationServiceMBean, cartridgeName);
		evaluatedVariables = evaluateRegistryReferences(scopingTopologyObjectId, evaluatedVariables, registryServiceMBean, topologyServiceMBean, when);
		evaluatedVariables = evaluateVariableReferences(evaluatedVariables);
		// Every entry in the map becomes a parameter, the rule's own variables included and not
		// only names listed in the metadata; a name with no metadata entry gets null metadata.
		for ( String name : evaluatedVariables.keySet() ){
			ActionParameter actionParameter = null;
			try{ 
				//the action parameter needs the metadata for the corresponding value
				actionParameter = new SimpleActionParameter(evaluatedVariables.get(name), parametersMetaData.get(name));
			}catch (InvalidActionParameterException e) {
				CAT.log("invalidParamType", new Object[] {evaluatedVariables.get(name).getClass(),name}, e);
				// One value that cannot be turned into a parameter abandons the whole firing, so
				// no partial parameter set is ever invoked.
				return;
			}
			parameters.put(name, actionParameter);
		}
		//ok we have our parameters, fire the action
		try
		{
			// invoke only queues the action on the thread pool, so this catch sees lookup and
			// submission failures; errors raised while the action runs are logged by ActionService
			// instead.
			actionService.invoke(getActionName(), parameters);
		}
		catch (ActionInvocationException e)
		{
			CAT.log("failureInvokeAction", getActionName(), e);
		}
	}
	
	/**
	 * Copies each referenced variable's value into the map under the reference's own name. For
	 * example, a reference named to_host that points at variable host, with host=db1, adds
	 * to_host=db1. A missing source variable is logged and that name stays unset. The same map is
	 * mutated and returned.
	 */
	private Map<String,Object> evaluateVariableReferences(Map<String,Object> evaluatedVariables){
		for ( VariableReference variableReference : getVariableReferencesIgnoreEmpty() ){
			if ( evaluatedVariables.containsKey(variableReference.getVariableName())){
				Object variableValue = evaluatedVariables.get(variableReference.getVariableName());
				evaluatedVariables.put(variableReference.getName(), variableValue);
			}else{
				CAT.log("cannotFindVariable", new Object[] {variableReference.getVariableName(), variableReference.getName()});
			}
		}
		return evaluatedVariables;
	}
	
	/**
	 * Resolves each registry reference and stores the value under the reference's name in the
	 * given map, which is mutated and returned.
	 */
	private Map<String,Object> evaluateRegistryReferences(String scopingTopologyObjectId, Map<String,Object> evaluatedVariables, 
			RegistryServiceMBean registryServiceMBean, TopologyServiceMBean topologyServiceMBean, long when) {
		
		//variables that reference values in the registry
		for ( RegistryVariableReference registryValueReference : getRegistryVariableReferencesIgnoreEmpty() ){
			try {
				Object value;
				// With a scoping object, the value is looked up for the topology object as it
				// stood at time when; without one, the registry default for that value name is
				// used.
				if(scopingTopologyObjectId != null)  {
                    value = registryServiceMBean.lookup(
							topologyServiceMBean.getObject(
									scopingTopologyObjectId, new Timestamp(when)),
							registryValueReference.getRegistryValueName());
				}
				else  {
					value = registryServiceMBean.lookupDefault(registryValueReference.getRegistryValueName());
				}
				evaluatedVariables.put(registryValueReference.getName(), value);
			} catch (RegistryException e) {
				// A failed lookup is logged and skipped, so that name is absent from the map and
				// neither later steps nor the action see a value for it.
				CAT.log("cannotEvalRegistryVariable", registryValueReference.getName(), e);
			}
		}
		
		return(evaluatedVariables);
	}
	
	/**
	 * Same effect as clearVersionInfo.
	 */
	public void clearID() {
		mId = null;
	}

	/** the id for this action handler */
	protected String mId;
	/** the descrption for this action handler */
	protected String mDescription;
	/** the action - this is transient */
	protected transient Action mAction;
	/** the actionName for this action handler */
	protected String mActionName;
	/** the messages */
	
	protected HashSet<Message> mMessages = new HashSet<Message>(4);
	/** the variable references */
	
	protected HashSet<VariableReference> mVarReferences = new HashSet<VariableReference>(4);
	/** the registry value references */
	
	protected HashSet<RegistryVariableReference> mRegistryValueReferences = new HashSet<RegistryVariableReference>(4);

	private static final long serialVersionUID = -8772782101268423129L;

	private static final LogCategory CAT = LogCategory
			.getInstance(ActionHandler.class);

//{{{ Here lies the JiBX framework. Beware! Beware of changing stuff here.
	public static final String JiBX_bindingList = 
		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	/**
	 * Factory the binding calls to create an instance; it uses the no-argument constructor, so the
	 * three sets already start empty before content is read.
	 */
	public static com.raldaro.nitro.service.action.ActionHandler JiBX_MonitoringPolicies_newinstance_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws JiBXException {
		return new com.raldaro.nitro.service.action.ActionHandler();
	}

	/**
	 * Reads the start tag's attributes into id, actionName and description, and an absent
	 * attribute yields null; it must run before the parser moves past the start tag, as the access
	 * class arranges.
	 */
	public final com.raldaro.nitro.service.action.ActionHandler JiBX_MonitoringPolicies_unmarshalAttr_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
        mId = ctx.attributeText(null, "id", null);
        mActionName = ctx.attributeText(null, "action", null);
		mDescription = ctx.attributeText(null, "description", null);
		ctx.popObject();
		return this;
	}

	/**
	 * Reads the three optional child elements; each isAt looks only at the current element, so
	 * they must appear in the order messages, variable-references, registry-value-references.
	 */
	public final com.raldaro.nitro.service.action.ActionHandler JiBX_MonitoringPolicies_unmarshal_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		if (((IUnmarshallingContext)ctx).isAt(null, "messages")) {
			ctx.parsePastStartTag(null, "messages");
			HashSet mMessages = this.mMessages;
			// An existing set, such as the empty one from the field initializer, is filled in
			// place; the adapter creates a new one only when the field is null.
			if ( mMessages == null )
				mMessages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			
			this.mMessages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_16(mMessages, ctx);
			ctx.parsePastCurrentEndTag(null, "messages");
		}
		else
			this.mMessages = (HashSet)null;
		if (((IUnmarshallingContext)ctx).isAt(null, "variable-references")) {
			ctx.parsePastStartTag(null, "variable-references");
			HashSet mVarRefs = this.mVarReferences;
			if ( mVarRefs == null ){
				mVarRefs = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			}
			this.mVarReferences = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_24(mVarRefs, ctx);
			ctx.parsePastCurrentEndTag(null, "variable-references");
		}
		else
			this.mVarReferences = (HashSet)null;
		if (((IUnmarshallingContext)ctx).isAt(null, "registry-value-references")) {
			ctx.parsePastStartTag(null, "registry-value-references");
			HashSet mRegistryValueReferences = this.mRegistryValueReferences;
			if ( mRegistryValueReferences == null )
				mRegistryValueReferences = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
			
			this.mRegistryValueReferences = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_25(mRegistryValueReferences, ctx);
			ctx.parsePastCurrentEndTag(null, "registry-value-references");
		}
		else
			this.mRegistryValueReferences = (HashSet)null;
		ctx.popObject();
		return this;
	}

	/**
	 * Delegates to the unmarshaller registered at index 65, the same index that JiBX_getIndex
	 * reports.
	 */
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(65)
			.unmarshal(this, ctx);
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_1_0(org.jibx.runtime.impl.MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        
		// start attribute iteration
        org.jibx.runtime.impl.MarshallingContext mCtx = ctx;
		// Each attribute is written only when non-null, matching the null default on the read
		// side.
		if ( mId != null )
			mCtx = mCtx.attribute(0, "id", mId);
		if ( mActionName != null )
			mCtx = mCtx.attribute(0, "action", mActionName);
		if ( mDescription != null )
			mCtx.attribute(0, "description", mDescription);
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_1_0(org.jibx.runtime.impl.MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        
		// A null set omits its element, while an empty set still writes an empty element, so the
		// two states stay distinct in the XML.
		if ( mMessages != null ){
			HashSet mMessages = this.mMessages;
			ctx.startTag(0, "messages");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_20(mMessages, ctx);
			ctx.endTag(0, "messages");
		}
		
		if ( mVarReferences != null ){
			HashSet mVarReferences = this.mVarReferences;
			ctx.startTag(0, "variable-references");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_25(mVarReferences, ctx);
			ctx.endTag(0, "variable-references");
		}
		
		if ( mRegistryValueReferences != null ){
			HashSet mRegistryValueReferences = this.mRegistryValueReferences;
			ctx.startTag(0, "registry-value-references");
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_26(mRegistryValueReferences, ctx);
			ctx.endTag(0, "registry-value-references");
		}
        ctx.popObject();
	}

	/**
	 * Finds the marshaller by index 65 together with this class name.
	 */
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(65,
			"com.raldaro.nitro.service.action.ActionHandler").marshal(this, ctx);
	}

	/**
	 * Index shared by marshal and unmarshal to find this class's binding entry.
	 */
	public int JiBX_getIndex() {
		return 65;
	}
//}}} End of JiBX guff.

}
