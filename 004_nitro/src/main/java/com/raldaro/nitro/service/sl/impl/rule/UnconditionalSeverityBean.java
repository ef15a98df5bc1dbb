/*
 * Adapts a rule-engine Severity entity to the service-layer UnconditionalSeverity interface, with
 * every getter and setter reading or writing the wrapped entity directly. Setters unwrap each
 * incoming service-layer object by casting it to its bean class and taking its entity object, then
 * hand the entity a newly built set. Getters go the other way and build a fresh set of new wrapper
 * beans on every call. The two private helpers do this translation for action mappings, so the
 * fire and exit paths share it.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;

import java.util.HashSet;
import java.util.Set;

public class UnconditionalSeverityBean implements UnconditionalSeverity
{

    protected Severity mSeverity;

    Severity getEntityObject()
    {
        return mSeverity;
    }

    /**
     * Package-private, so only classes in this package can wrap a Severity.
     */
    UnconditionalSeverityBean(Severity severity)
    {
        mSeverity = severity;
    }

    public void setFireActionMappings(Set<ActionMapping> actionMappings)
    {
        // The entity gets a newly built set rather than the caller's set. A null argument fails
        // with NullPointerException when the helper iterates it.
        Set<ActionHandler> actionHandlers = convertToActionHandlers(actionMappings);
        mSeverity.setFireActionHandlers(actionHandlers);
    }

    public void setExitActionMappings(Set<ActionMapping> actionMappings)
    {
        Set<ActionHandler> actionHandlers = convertToActionHandlers(actionMappings);
        mSeverity.setExitActionHandlers(actionHandlers);
    }

    public void setExpressions(Set<Expression> expressions)
    {
        Set<com.raldaro.nitro.service.rule.expression.Expression> newExpressions = new HashSet<com.raldaro.nitro.service.rule.expression.Expression>(4);

        for (Expression expression : expressions)
        {
            // Each element must be an ExpressionBean; any other Expression implementation makes
            // this cast throw ClassCastException.
            newExpressions.add((com.raldaro.nitro.service.rule.expression.Expression) ((ExpressionBean) expression).getEntityObject());
        }

        mSeverity.setExpressions(newExpressions);
    }

    public void setMessages(Set<Message> messages)
    {
        Set<com.raldaro.nitro.service.rule.expression.Message> newMessages = new HashSet<com.raldaro.nitro.service.rule.expression.Message>(4);

        for (Message message : messages)
        {
            newMessages.add((com.raldaro.nitro.service.rule.expression.Message) ((MessageBean) message).getEntityObject());
        }

        mSeverity.setMessages(newMessages);
    }

    public void setSeverityMessage(String message)
    {
        // The text is stored inside a new Message named SeverityMessage, and getSeverityMessage
        // reads only its text back.
        mSeverity.setMessage(new com.raldaro.nitro.service.rule.expression.Message("SeverityMessage", message));
    }

    public void setDisabled(boolean disabled)
    {
        mSeverity.setDisabled(disabled);
    }

    public Set<ActionMapping> getFireActionMappings()
    {
        return convertToActionMapping(mSeverity.getFireActionHandlers());
    }

    public Set<ActionMapping> getExitActionMappings()
    {
        return convertToActionMapping(mSeverity.getExitActionHandlers());
    }

    public Set<Expression> getExpressions()
    {
        // Built fresh on each call, so adding or removing elements here does not change the
        // entity's expressions.
        Set<Expression> expressions = new HashSet<Expression>(4);

        for (com.raldaro.nitro.service.rule.expression.Expression expression : mSeverity.getExpressions())
        {
            expressions.add(new ExpressionBean(expression));
        }

        return expressions;
    }

    public Set<Message> getMessages()
    {
        Set<Message> messages = new HashSet<Message>(4);

        for (com.raldaro.nitro.service.rule.expression.Message message : mSeverity.getMessages())
        {
            messages.add(new MessageBean(message));
        }

        return messages;
    }

    public String getSeverityMessage()
    {
        return mSeverity.getMessage().getText();
    }

    public Set<String> getPreDefinedVariableNames()
    {
        return mSeverity.getPreDefinedVariableNames();
    }

    public boolean isDisabled()
    {
        return mSeverity.isDisabled();
    }

    public ActionMapping createActionMapping()
    {
        // The new mapping wraps a new ActionHandler but is not added to the severity; it only
        // takes effect once it is passed to setFireActionMappings or setExitActionMappings.
        return new ActionMappingBean(new ActionHandler());
    }

    private Set<ActionHandler> convertToActionHandlers(Set<ActionMapping> actionMappings)
    {
        // Duplicates collapse by ActionHandler equality, so two mappings over equal handlers yield
        // a single entry.
        Set<ActionHandler> actionHandlers = new HashSet<ActionHandler>(4);

        for (ActionMapping actionMapping : actionMappings)
        {
            actionHandlers.add(((ActionMappingBean) actionMapping).getEntityObject());
        }

        return actionHandlers;
    }

    private Set<ActionMapping> convertToActionMapping(Set<ActionHandler> fireActionHandlers)
    {
        Set<ActionMapping> actionMappings = new HashSet<ActionMapping>(4);

        for (ActionHandler actionHandler : fireActionHandlers)
        {
            actionMappings.add(new ActionMappingBean(actionHandler));
        }

        return actionMappings;
    }

}
