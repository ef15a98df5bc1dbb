package com.raldaro.nitro.service.sl.interfaces.rule;

import java.util.Set;

/**
 * An action run by a rule severity, with the messages, variable references and registry value
 * references that fill its parameters.
 */
public interface ActionMapping {

    String getId();

    String getActionName();

    void setActionName(String actionName);

    String getDescription();

    void setDescription(String description);

    Set<Message> getMessages();

    void setMessages(Set<Message> messages);

    Set<RegistryValueReference> getRegistryValueReferences();

    void setRegistryValueReferences(Set<RegistryValueReference> references);

    Set<VariableReference> getVariableReferences();

    void setVariableReferences(Set<VariableReference> references);

    RegistryValueReference createRegistryValueReference(String name, String registryValueName);

    VariableReference createVariableReference(String name, String variableName);
}
