package com.raldaro.nitro.service.sl.interfaces.rule;

import java.util.Set;

/**
 * A rule severity that applies without a condition of its own, with the actions run when it fires
 * and when it is left.
 */
public interface UnconditionalSeverity {

    Set<ActionMapping> getFireActionMappings();

    void setFireActionMappings(Set<ActionMapping> actionMappings);

    Set<ActionMapping> getExitActionMappings();

    void setExitActionMappings(Set<ActionMapping> actionMappings);

    Set<Expression> getExpressions();

    void setExpressions(Set<Expression> expressions);

    Set<Message> getMessages();

    void setMessages(Set<Message> messages);

    String getSeverityMessage();

    void setSeverityMessage(String message);

    boolean isDisabled();

    void setDisabled(boolean disabled);

    Set<String> getPreDefinedVariableNames();

    ActionMapping createActionMapping();
}
