package com.raldaro.nitro.service.rule.rule;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.rule.expression.Condition;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A severity that is entered when its condition, a script returning a Boolean, evaluates to
 * true.
 *
 * @see Severity
 */
@Hibernated
public class ConditionalSeverity extends Severity implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	private Condition mCondition;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX and Hibernate. */
	protected ConditionalSeverity()
	{
	}

	public ConditionalSeverity(int severityLevel)
	{
		super(severityLevel);
	}

	/**
	 * @param severityLevel level of the severity
	 * @param actionHandlers handlers run when the severity fires; copied
	 * @param conditionText script text of the condition
	 * @param messageText text of the message of the severity
	 */
	public ConditionalSeverity(int severityLevel, Set<ActionHandler> actionHandlers, String conditionText,
			String messageText)
	{
		super(severityLevel, actionHandlers);
		mCondition = new Condition(conditionText);
		mMessage = new Message(DEFAULT_SEVERITY_MESSAGE_NAME, messageText);
	}

	public Condition getCondition()
	{
		return mCondition;
	}

	public void setCondition(Condition condition)
	{
		mCondition = condition;
	}

	/**
	 * Evaluates the condition, which must give a Boolean.
	 */
	@Override
	public boolean evaluateCondition(ScriptingServiceMBean scriptingService, String scopingTopologyObjectId, long when,
			QueryResultCache observationsCache, DataObject event, Map<VariableName, Object> expressionResults)
			throws ScriptException, UnexpectedReturnTypeException
	{
		Object result = mCondition.evaluate(scopingTopologyObjectId, when, observationsCache, expressionResults);
		if (!(result instanceof Boolean))
		{
			throw new UnexpectedReturnTypeException("Condition of severity " + severityToString(mSeverityLevel)
					+ " returned " + (result == null ? "null" : result.getClass().getName())
					+ " instead of a Boolean: " + mCondition.getText());
		}
		return ((Boolean) result).booleanValue();
	}

	/**
	 * The expressions of the severity and its condition, which has to be compiled with them.
	 */
	@Override
	protected Collection<Expression> getAllExpressionsAndConditions()
	{
		Collection<Expression> expressions = getAllExpressions();
		if (mCondition != null)
		{
			expressions.add(mCondition);
		}
		return expressions;
	}

	public static ConditionalSeverity JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext context)
			throws JiBXException
	{
		return new ConditionalSeverity();
	}

	public final ConditionalSeverity JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext context)
			throws JiBXException
	{
		context.pushTrackedObject(this);
		JiBX_MonitoringPolicies_unmarshalAttr_1_1(context);
		context.popObject();
		return this;
	}

	/**
	 * Reads the condition element, then the content of the severity.
	 */
	public final ConditionalSeverity JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext context)
			throws JiBXException
	{
		context.pushObject(this);
		if (context.isAt(null, "condition"))
		{
			context.parsePastStartTag(null, "condition");
			Condition condition = (mCondition == null) ? Condition.JiBX_MonitoringPolicies_newinstance_3_0(context)
					: mCondition;
			mCondition = condition.JiBX_MonitoringPolicies_unmarshal_3_0(context);
			context.parsePastCurrentEndTag(null, "condition");
		}
		else
		{
			mCondition = null;
		}
		JiBX_MonitoringPolicies_unmarshal_1_1(context);
		context.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext context) throws JiBXException
	{
		context.pushObject(this);
		JiBX_MonitoringPolicies_marshalAttr_1_1(context);
		context.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext context) throws JiBXException
	{
		context.pushObject(this);
		if (mCondition != null)
		{
			context.startTag(0, "condition");
			mCondition.JiBX_MonitoringPolicies_marshal_3_0(context);
			context.endTag(0, "condition");
		}
		JiBX_MonitoringPolicies_marshal_1_1(context);
		context.popObject();
	}

	public void unmarshal(IUnmarshallingContext context) throws JiBXException
	{
		context.getUnmarshaller(64).unmarshal(this, context);
	}

	public void marshal(IMarshallingContext context) throws JiBXException
	{
		context.getMarshaller(64, "com.raldaro.nitro.service.rule.rule.ConditionalSeverity").marshal(this, context);
	}

	public int JiBX_getIndex()
	{
		return 64;
	}
}
