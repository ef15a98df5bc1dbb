/*
 * Adapts one ActionHandler to the ActionMapping interface. Scalar setters and getters write
 * through to the handler. The set setters unwrap each bean to its domain object and hand the
 * handler a new set. The set getters build a fresh set of new beans around whatever the handler
 * returns. The create methods build detached beans that join the handler only when passed back
 * through a set setter.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.rule.expression.RegistryVariableReference;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.RegistryValueReference;
import com.raldaro.nitro.service.sl.interfaces.rule.VariableReference;

import java.util.HashSet;
import java.util.Set;

/**
 * convenience wrapper to expose an action-handler defintions via accessors.
 *  
 */
public class ActionMappingBean implements ActionMapping {

    /**
     * The one handler every accessor reads and writes. The constructor does not check it for null.
     */
    protected ActionHandler mActionHandler;

    /**
     * Lets callers reach the wrapped handler directly, bypassing this interface.
     */
    public ActionHandler getEntityObject() {
        return mActionHandler;
    }

    /**
     * Holds the given handler without copying it, so changes made through this bean are seen by
     * every other holder of the same handler.
     */
    public ActionMappingBean(ActionHandler actionHandler) {
        mActionHandler = actionHandler;
    }

    public void setActionName(String actionName) {
        mActionHandler.setActionName(actionName);
    }

    public void setDescription(String description) {
        mActionHandler.setDescription(description);
    }

    /**
     * Every element must be a MessageBean, or the cast throws ClassCastException. A null set
     * throws NullPointerException in the loop. An empty set hands the handler an empty set.
     * Messages whose domain objects are equal collapse into one entry of the HashSet.
     */
    public void setMessages(Set<Message> messages) {

        // create Set<Message>
        Set<com.raldaro.nitro.service.rule.expression.Message> newMessages = new HashSet<com.raldaro.nitro.service.rule.expression.Message>(
                4);

        // build newMessages
        for (Message message : messages) {
            // Unwraps the bean to its domain Message so the handler receives domain objects, not
            // interface beans.
            newMessages
                    .add((com.raldaro.nitro.service.rule.expression.Message) (((MessageBean) message)
                            .getEntityObject()));
        }

        // set newMessages
        mActionHandler.setMessages(newMessages);
    }

    /**
     * Elements must be RegistryValueReferenceBean instances. The same null, empty and duplicate
     * rules as setMessages apply.
     */
    public void setRegistryValueReferences(Set<RegistryValueReference> references) {
        // create Set<RegistryVariableReference>
        Set<RegistryVariableReference> newReferences = new HashSet<RegistryVariableReference>(4);

        // build newReferences
        for (RegistryValueReference reference : references) {
            // Passes the very reference object the bean wraps, so later setName calls on that bean
            // still change what the handler holds.
            newReferences.add(((RegistryValueReferenceBean) reference).getEntityObject());
        }

        // set newReferences
        mActionHandler.setRegistryVariableReferences(newReferences);
    }

    /**
     * Elements must be VariableReferenceBean instances, otherwise the cast throws
     * ClassCastException.
     */
    public void setVariableReferences(Set<VariableReference> references) {
        // create Set<VariableReference>
        Set<com.raldaro.nitro.service.rule.expression.VariableReference> newReferences =
                new HashSet<com.raldaro.nitro.service.rule.expression.VariableReference>(4);

        // build newReferences
        for (VariableReference reference : references) {
            // Unwraps each bean and casts it to the domain VariableReference before adding it.
            newReferences
                    .add((com.raldaro.nitro.service.rule.expression.VariableReference) (((VariableReferenceBean) reference)
                            .getEntityObject()));
        }

        // set newReferences
        mActionHandler.setVariableReferences(newReferences);
    }

    public String getId() {
        return mActionHandler.getId();
    }

    public String getActionName() {
        return mActionHandler.getActionName();
    }

    public String getDescription() {
        return mActionHandler.getDescription();
    }

    /**
     * Returns a new set on each call. Adding or removing entries in it does not change the
     * handler, but each MessageBean wraps the object the handler returned.
     */
    public Set<Message> getMessages() {
        // create messages 
        Set<Message> messages = new HashSet<Message>(4);

        // set messages
        for (com.raldaro.nitro.service.rule.expression.Message message : mActionHandler
                .getMessagesIgnoreEmpty()) {
            // Each call creates new wrapper beans, so two calls yield different bean instances
            // around the same domain messages.
            messages.add(new MessageBean(message));
        }

        // return messages
        return messages;
    }
    
    /**
     * Same copy-into-new-set pattern as getMessages, wrapping each reference in a
     * RegistryValueReferenceBean.
     */
    public Set<RegistryValueReference> getRegistryValueReferences() {
        // create registryValues 
        Set<RegistryValueReference> registryValues = new HashSet<RegistryValueReference>(4);

        // set registryValues
        for (RegistryVariableReference registryVariableReference : mActionHandler
                .getRegistryVariableReferencesIgnoreEmpty()) {
            registryValues.add(new RegistryValueReferenceBean(registryVariableReference));
        }

        // return registryValues
        return registryValues;
    }

    /**
     * Same pattern again, wrapping each domain reference in a VariableReferenceBean.
     */
    public Set<VariableReference> getVariableReferences() {
        // create variableReferences 
        Set<VariableReference> variableReferences = new HashSet<VariableReference>(4);

        // set variableReferences
        for (com.raldaro.nitro.service.rule.expression.VariableReference reference : mActionHandler
                .getVariableReferencesIgnoreEmpty()) {
            variableReferences.add(new VariableReferenceBean(reference));
        }

        // return variableReferences
        return variableReferences;
    }
    
    /**
     * Builds a reference bean that is not yet attached to the handler. It has effect only once
     * included in a set passed to setRegistryValueReferences.
     */
    public RegistryValueReference createRegistryValueReference(
            String name, String registryValueName) {
        return new RegistryValueReferenceBean(new RegistryVariableReference(name, registryValueName));
    }
    
    /**
     * Likewise detached until passed to setVariableReferences.
     */
    public VariableReference createVariableReference(String name,
            String variableName) {
        return new VariableReferenceBean(
                new com.raldaro.nitro.service.rule.expression.VariableReference(name, variableName));
    }
    
}
