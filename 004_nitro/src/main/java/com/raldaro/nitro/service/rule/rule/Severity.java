/*
 * Holds one severity level of a rule, with its expressions, messages and firing strategies, plus
 * two sets of action handlers: one run when the level fires and one when it clears. fire and
 * fireClear both go through fireActionHandlers, which adds the level and its name to the variable
 * map, evaluates this severity's expressions and messages through Rule, and passes the resulting
 * map to each handler. getEvaluatedMessage renders mMessage on its own and stores the text in the
 * caller's map. The JiBX methods read and write this state as XML: the attribute methods handle
 * id, level and disabled, and the content methods handle the child elements in a fixed order.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.action.ActionServiceMBean;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.rule.expression.PrepareVariableException;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public abstract class Severity implements Serializable {

	/**
	 * Level codes run from -1 to 4, and severityToString gives each one a name; MAX_SEVERITY_LEVEL
	 * has the same value as SEVERITY_FATAL.
	 */
	public static final int SEVERITY_UNDEFINED = -1;
	public static final int SEVERITY_NORMAL = 0;
	public static final int SEVERITY_FIRE = 1;
	public static final int SEVERITY_WARNING = 2;
	public static final int SEVERITY_CRITICAL = 3;
	public static final int SEVERITY_FATAL = 4;
	public static final int MAX_SEVERITY_LEVEL = 4;

	/**
	 * fireActionHandlers and getEvaluatedMessage write these keys into the evaluated-variable map,
	 * so expressions, messages and handlers can read the level, its name and the rendered message.
	 */
	public static final String PREDEFINED_VARIABLE_SEVERITY_LEVEL = "foglight_severity_level";
	public static final String PREDEFINED_VARIABLE_SEVERITY_LEVEL_NAME = "foglight_severity_level_name";
	public static final String PREDEFINED_VARIABLE_SEVERITY_MESSAGE = "foglight_severity_message";

	protected static final String DEFAULT_SEVERITY_MESSAGE_NAME = "default.severity.message";

	private static final LogCategory CAT = LogCategory.getInstance(Severity.class);

	/**
	 * One set is shared by every instance and is filled once, at class load, with the three
	 * predefined names; getPreDefinedVariableNames returns this same set.
	 */
	private static Set<String> mPreDefinedVariableNames;
	static {
		mPreDefinedVariableNames = new HashSet<String>(4);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_SEVERITY_LEVEL);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_SEVERITY_LEVEL_NAME);
		mPreDefinedVariableNames.add(PREDEFINED_VARIABLE_SEVERITY_MESSAGE);
	}

	/**
	 * The XML binding reads and writes this as the disabled attribute; no method in this class
	 * consults it before firing.
	 */
	protected boolean mDisabled;
	/**
	 * It is written as the id attribute only when non-null, and clearVersionInfo sets it back to
	 * null.
	 */
	protected String mId;
	protected int mSeverityLevel;
	/**
	 * fire runs these handlers when the level is entered; fireClear runs mExitActionHandlers
	 * instead.
	 */
	protected HashSet<ActionHandler> mFireActionHandlers = new HashSet<ActionHandler>(4);
	protected HashSet<ActionHandler> mExitActionHandlers = new HashSet<ActionHandler>(4);
	protected HashSet<Expression> mExpressions = new HashSet<Expression>(4);
	protected HashSet<Message> mMessages = new HashSet<Message>(4);
	protected Set<FiringStrategy> mFiringStrategies = new HashSet<FiringStrategy>(4);
	/**
	 * The default message is stored under DEFAULT_SEVERITY_MESSAGE_NAME, and its text refers to
	 * the rule name and the severity level name variable; unmarshalling content that has no
	 * message element replaces it with null.
	 */
	protected Message mMessage = new Message(DEFAULT_SEVERITY_MESSAGE_NAME, "Rule @foglight_rule_name fired with @foglight_severity_level_name severity.");

	protected Severity() {
		super();
	}

	/**
	 * All sets start empty and the default message is kept.
	 */
	protected Severity(int severityLevel) {
		super();

		mSeverityLevel = severityLevel;
	}

	/**
	 * The given handlers are copied into the fire set; passing a null set makes addAll throw
	 * NullPointerException.
	 */
	protected Severity(int severityLevel, Set<ActionHandler> actionHandlers) {
		super();

		mSeverityLevel = severityLevel;
		mFireActionHandlers.addAll(actionHandlers);
	}

	/**
	 * This base version ignores every argument and always reports the condition as met; the
	 * signature lets an override use the scripting service, scope object, time, cached
	 * observations and event, and put results into expressionResults.
	 */
	public boolean evaluateCondition(ScriptingServiceMBean scriptingService, String scopingTopologyObjectId, long when, QueryResultCache observationsCache,
			DataObject event, Map<VariableName, Object> expressionResults)
			throws ScriptException, UnexpectedReturnTypeException {
		return true;
	}

	public int getSeverityLevel() {
		return mSeverityLevel;
	}

	@SuppressWarnings("unused")
	private void setSeverityLevel(int severityLevel) {
		mSeverityLevel = severityLevel;
	}

	/**
	 * The live set is returned, so a caller's changes alter which handlers fire runs.
	 */
	public Set<ActionHandler> getFireActionHandlers() {
		return mFireActionHandlers;
	}

	/**
	 * The argument is copied into a new set, so later changes to the caller's set have no effect
	 * here.
	 */
	public void setFireActionHandlers(Set<ActionHandler> fireActionHandlers) {
		mFireActionHandlers = new HashSet<ActionHandler>(4);
		mFireActionHandlers.addAll(fireActionHandlers);
	}

	public Set<ActionHandler> getExitActionHandlers() {
		return mExitActionHandlers;
	}

	public void setExitActionHandlers(Set<ActionHandler> actionHandlers) {
		mExitActionHandlers = new HashSet<ActionHandler>(4);
		mExitActionHandlers.addAll(actionHandlers);
	}

	public Set<FiringStrategy> getFiringStrategies() {
		return mFiringStrategies;
	}

	/**
	 * This setter keeps the caller's set itself rather than a copy, so later changes to that set
	 * show through here.
	 */
	public void setFiringStrategies(Set<FiringStrategy> firingStrategies) {
		mFiringStrategies = firingStrategies;
	}

	/**
	 * The result is a new list copied from mExpressions, and the caller may change it without
	 * affecting this severity.
	 */
	protected Collection<Expression> getAllExpressions() {
		Collection<Expression> expressions = new ArrayList<Expression>();
		expressions.addAll(mExpressions);
		return expressions;
	}

	/**
	 * This base version has no separate conditions, so it returns the same copy as
	 * getAllExpressions.
	 */
	protected Collection<Expression> getAllExpressionsAndConditions() {
		return getAllExpressions();
	}

	public Set<Expression> getExpressions() {
		return mExpressions;
	}

	public void setExpressions(Set<Expression> expressions) {
		mExpressions = new HashSet<Expression>(4);
		mExpressions.addAll(expressions);
	}

	public Set<Message> getMessages() {
		return mMessages;
	}

	public void setMessages(Set<Message> messages) {
		mMessages = new HashSet<Message>(4);
		mMessages.addAll(messages);
	}

	/**
	 * mMessage is rendered with expressionResults as its variables, and the text is also stored
	 * there under PREDEFINED_VARIABLE_SEVERITY_MESSAGE; when mMessage is null, the map is left
	 * untouched and an empty string is returned.
	 */
	public String getEvaluatedMessage(Map<String, Object> expressionResults, LocalizationServiceMBean localizationServiceMBean, String cartridgeName) {
		String msg = "";
		if (mMessage != null) {
			try {
				msg = mMessage.evaluate(expressionResults, localizationServiceMBean, cartridgeName);
			} catch (PrepareVariableException e) {
				msg = "Failed to evaluate message: " + mMessage.getText() + ": " + e.getMessage();
				CAT.log("message.evaluation.failed", mMessage.getText(), e);
			}

			expressionResults.put(Severity.PREDEFINED_VARIABLE_SEVERITY_MESSAGE, msg);
		}
		return msg;
	}

	public Message getMessage() {
		return mMessage;
	}

	public void setMessage(Message message) {
		mMessage = message;
	}

	/**
	 * Runs the fire-action handlers, after fireActionHandlers has evaluated this severity's
	 * expressions and messages.
	 */
	public void fire(String scopingTopologyObjectId, Map<String, Object> evaluatedVariables, ActionServiceMBean actionService,
			RegistryServiceMBean registryServiceMBean, TopologyServiceMBean topologyServiceMBean, LocalizationServiceMBean localizationServiceMBean,
			long when, QueryResultCache observationsCache, String cartridgeName) {

		fireActionHandlers(getFireActionHandlers(), scopingTopologyObjectId, evaluatedVariables, actionService, registryServiceMBean, topologyServiceMBean,
				localizationServiceMBean, when, observationsCache, cartridgeName);
	}

	/**
	 * fire and fireClear both use this method and differ only in the handler set they pass;
	 * evaluatedVariables is changed in place before the Rule helpers run.
	 */
	private void fireActionHandlers(Set<ActionHandler> actionHandlers, String scopingTopologyObjectId, Map<String, Object> evaluatedVariables,
			ActionServiceMBean actionService, RegistryServiceMBean registryServiceMBean, TopologyServiceMBean topologyServiceMBean,
			LocalizationServiceMBean localizationServiceMBean, long when, QueryResultCache observationsCache, String cartridgeName) {
		
		// The level and its name are added before evaluation so that expressions and messages can
		// refer to them; for level 2, the map gains 2 and Warning.
		evaluatedVariables.put(PREDEFINED_VARIABLE_SEVERITY_LEVEL, this.getSeverityLevel());
		evaluatedVariables.put(PREDEFINED_VARIABLE_SEVERITY_LEVEL_NAME, severityToString(getSeverityLevel()));
		// The Rule helpers return the map to use from here on, and that returned map is the one
		// every handler receives.
		evaluatedVariables = Rule.evaluateExpressions(this.getExpressions(), scopingTopologyObjectId, evaluatedVariables, when, observationsCache);
		evaluatedVariables = Rule.evaluateMessages(this.getMessages(), evaluatedVariables, localizationServiceMBean, cartridgeName);

		// Handlers run in HashSet iteration order, which is unspecified, and an exception thrown
		// by one handler stops the rest from running.
		for (ActionHandler handler : actionHandlers) {
			handler.fire(scopingTopologyObjectId, evaluatedVariables, actionService, registryServiceMBean, topologyServiceMBean, localizationServiceMBean, when, cartridgeName);
		}
	}

	/**
	 * Runs the exit-action handlers, preparing the variables the same way fire does.
	 */
	public void fireClear(String scopingTopologyObjectId, Map<String, Object> evaluatedVariables, ActionServiceMBean actionService,
			RegistryServiceMBean registryServiceMBean, TopologyServiceMBean topologyServiceMBean, LocalizationServiceMBean localizationServiceMBean, long when,
			QueryResultCache observationsCache, String cartridgeName) {

		fireActionHandlers(getExitActionHandlers(), scopingTopologyObjectId, evaluatedVariables, actionService, registryServiceMBean, topologyServiceMBean,
				localizationServiceMBean, when, observationsCache, cartridgeName);
	}

	/**
	 * Maps a level code to its display name, for example 3 to Critical; any code outside -1 to 4,
	 * such as 7, gives Unknown.
	 */
	public static String severityToString(int level) {
		switch (level) {
		case SEVERITY_UNDEFINED:
			return "Undefined";
		case SEVERITY_NORMAL:
			return "Normal";
		case SEVERITY_FIRE:
			return "Fire";
		case SEVERITY_WARNING:
			return "Warning";
		case SEVERITY_CRITICAL:
			return "Critical";
		case SEVERITY_FATAL:
			return "Fatal";
		}
		return "Unknown";
	}

	/**
	 * Once mId is null, the marshal attribute methods leave out the id attribute.
	 */
	public void clearVersionInfo() {
		mId = null;
	}

	/**
	 * The class-wide set is returned, not a copy, so a change made through it affects every
	 * Severity.
	 */
	public Set<String> getPreDefinedVariableNames() {
		return mPreDefinedVariableNames;
	}

	public boolean isDisabled() {
		return this.mDisabled;
	}

	public void setDisabled(boolean disabled) {
		this.mDisabled = disabled;
	}

/**
 * Reads id, level and disabled from the current start tag, with this object tracked in the context
 * meanwhile. A missing level reads as 0 and a missing disabled as false, which matches the marshal
 * side leaving out those two defaults.
 */
public final Severity JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
{
  ctx.pushTrackedObject( this );

  mId = ctx.attributeText((String)null,"id", null);
  mSeverityLevel = ctx.attributeInt((String)null,"level", 0);
  mDisabled = ctx.attributeBoolean((String)null,"disabled", false);

  ctx.popObject();
  
  return this;
}

/**
 * Reads the optional child elements in a fixed order: message, expressions, messages,
 * fire-action-handlers, exit-action-handlers. Each must appear in that order for isAt to find it.
 */
public final Severity JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
{
  ctx.pushObject( this );
  Message newObject;
  HashSet newset;

  // 59 is the binding's unmarshaller index for Message
  if (((IUnmarshallingContext)ctx).getUnmarshaller(59).isPresent(ctx))
  {
    newObject = mMessage;
    newObject = (Message)((IUnmarshallingContext)ctx).getUnmarshaller(59).unmarshal(newObject, ctx);
  }
  else
  {
    // An absent message element removes the default message, after which getEvaluatedMessage
    // returns an empty string.
    newObject = null;
  }
  mMessage = newObject;

  if( ((IUnmarshallingContext)ctx).isAt(null,"expressions"))
  {
    ctx.parsePastStartTag(null,"expressions");

    // An existing set is filled in place as the target, and the set that comes back becomes the
    // field.
    newset = mExpressions;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mExpressions = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_15(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"expressions");
  }
  else
  {
    // A missing expressions or messages element leaves the field null.
    mExpressions = (HashSet)null;
  }

  if( ((IUnmarshallingContext)ctx).isAt(null,"messages"))
  {
    ctx.parsePastStartTag(null,"messages");

    newset = mMessages;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mMessages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_16(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"messages");
  }
  else
  {
    mMessages = (HashSet)null;
  }

  if( ((IUnmarshallingContext)ctx).isAt(null,"fire-action-handlers"))
  {
    ctx.parsePastStartTag(null,"fire-action-handlers");

    newset = mFireActionHandlers;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mFireActionHandlers = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_22(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"fire-action-handlers");
  }
  else
  {
    // A missing handler element gives a new empty set, so fire or fireClear then runs no handlers.
    mFireActionHandlers = new HashSet<ActionHandler>(4);
  }

  if( ((IUnmarshallingContext)ctx).isAt(null,"exit-action-handlers"))
  {
    ctx.parsePastStartTag(null,"exit-action-handlers");

    newset = mExitActionHandlers;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mExitActionHandlers = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_22(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"exit-action-handlers");
  }
  else
  {
    mExitActionHandlers = new HashSet<ActionHandler>(4);
  }

  ctx.popObject();
  
  return this;
}

public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
{
  ctx.pushObject( this );

  if (mId != null) ctx.attribute(0,"id", mId);
  // A level of 0 and a disabled value of false are left out, and the unmarshal defaults restore
  // them; for example, level 2 writes level="2", while level 0 writes nothing.
  if (mSeverityLevel != 0) ctx.attribute(0,"level", Utility.serializeInt(mSeverityLevel));
  if (mDisabled) ctx.attribute(0,"disabled", Utility.serializeBoolean(mDisabled));

  ctx.popObject();
}

/**
 * Writes the child elements in the order the unmarshal method reads them; a null field writes no
 * element, but an empty set still writes its wrapper element.
 */
public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException
{
  ctx.pushObject( this );

  // 59 is the binding's marshaller index for Message
  if (mMessage!= null)
  {
    ((IMarshallingContext)ctx).getMarshaller(59,
      "com.raldaro.nitro.service.rule.expression.Message").marshal(mMessage, ctx);
  }

  if( mExpressions != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mExpressions;
    ctx.startTag( 0, "expressions");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_19(colJibxTmp, ctx);
    ctx.endTag( 0, "expressions");
  }
  if( mMessages != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mMessages;
    ctx.startTag( 0, "messages");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_20(colJibxTmp, ctx);
    ctx.endTag( 0, "messages");
  }
  if( mFireActionHandlers != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mFireActionHandlers;
    ctx.startTag( 0, "fire-action-handlers");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_23(colJibxTmp, ctx);
    ctx.endTag( 0, "fire-action-handlers");
  }
  if( mExitActionHandlers != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mExitActionHandlers;
    ctx.startTag( 0, "exit-action-handlers");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_23(colJibxTmp, ctx);
    ctx.endTag( 0, "exit-action-handlers");
  }

  ctx.popObject();
}

/**
 * Reads the attributes the same way as JiBX_MonitoringPolicies_unmarshalAttr_1_0, except that this
 * object is not tracked on the context.
 */
public final Severity JiBX_MonitoringPolicies_unmarshalAttr_1_1(UnmarshallingContext ctx) throws JiBXException
{
  mId = ctx.attributeText((String)null,"id", null);
  mSeverityLevel = ctx.attributeInt((String)null,"level", 0);
  mDisabled = ctx.attributeBoolean((String)null,"disabled", false);

  return this;
}

/**
 * Reads the content the same way as JiBX_MonitoringPolicies_unmarshal_1_0, except that this object
 * is not pushed onto the context.
 */
public final Severity JiBX_MonitoringPolicies_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException
{
  Message newObject;
  HashSet newset;

  if (((IUnmarshallingContext)ctx).getUnmarshaller(59).isPresent(ctx))
  {
    newObject = mMessage;
    newObject = (Message)((IUnmarshallingContext)ctx).getUnmarshaller(59).unmarshal(newObject, ctx);
  }
  else
  {
    newObject = null;
  }
  mMessage = newObject;

  if( ((IUnmarshallingContext)ctx).isAt(null,"expressions"))
  {
    ctx.parsePastStartTag(null,"expressions");

    newset = mExpressions;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mExpressions = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_15(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"expressions");
  }
  else
  {
    mExpressions = (HashSet)null;
  }

  if( ((IUnmarshallingContext)ctx).isAt(null,"messages"))
  {
    ctx.parsePastStartTag(null,"messages");

    newset = mMessages;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mMessages = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_16(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"messages");
  }
  else
  {
    mMessages = (HashSet)null;
  }

  if( ((IUnmarshallingContext)ctx).isAt(null,"fire-action-handlers"))
  {
    ctx.parsePastStartTag(null,"fire-action-handlers");

    newset = mFireActionHandlers;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mFireActionHandlers = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_22(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"fire-action-handlers");
  }
  else
  {
    mFireActionHandlers = new HashSet<ActionHandler>(4);
  }

  if( ((IUnmarshallingContext)ctx).isAt(null,"exit-action-handlers"))
  {
    ctx.parsePastStartTag(null,"exit-action-handlers");

    newset = mExitActionHandlers;
    if( newset == null )
      newset = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);

    mExitActionHandlers = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_22(newset, ctx);

    ctx.parsePastCurrentEndTag(null,"exit-action-handlers");
  }
  else
  {
    mExitActionHandlers = new HashSet<ActionHandler>(4);
  }

  return this;
}

/**
 * Works like JiBX_MonitoringPolicies_marshalAttr_1_0 but does not push or pop this object.
 */
public final void JiBX_MonitoringPolicies_marshalAttr_1_1(MarshallingContext ctx) throws JiBXException
{
  if (mId != null) ctx.attribute(0,"id", mId);
  if (mSeverityLevel != 0) ctx.attribute(0,"level", Utility.serializeInt(mSeverityLevel));
  if (mDisabled) ctx.attribute(0,"disabled", Utility.serializeBoolean(mDisabled));
}

/**
 * Works like JiBX_MonitoringPolicies_marshal_1_0 but does not push or pop this object, and writes
 * the elements in the same order.
 */
public final void JiBX_MonitoringPolicies_marshal_1_1(MarshallingContext ctx) throws JiBXException
{
  if (mMessage!= null)
  {
    ((IMarshallingContext)ctx).getMarshaller(59,
      "com.raldaro.nitro.service.rule.expression.Message").marshal(mMessage, ctx);
  }

  if( mExpressions != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mExpressions;
    ctx.startTag( 0, "expressions");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_19(colJibxTmp, ctx);
    ctx.endTag( 0, "expressions");
  }
  if( mMessages != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mMessages;
    ctx.startTag( 0, "messages");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_20(colJibxTmp, ctx);
    ctx.endTag( 0, "messages");
  }
  if( mFireActionHandlers != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mFireActionHandlers;
    ctx.startTag( 0, "fire-action-handlers");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_23(colJibxTmp, ctx);
    ctx.endTag( 0, "fire-action-handlers");
  }
  if( mExitActionHandlers != null )
  {
    HashSet colJibxTmp;
    colJibxTmp = (HashSet)mExitActionHandlers;
    ctx.startTag( 0, "exit-action-handlers");

    JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_23(colJibxTmp, ctx);
    ctx.endTag( 0, "exit-action-handlers");
  }
}

   /**
    * Names the binding factory class that goes with these marshal and unmarshal methods.
    */
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
