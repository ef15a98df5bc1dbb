/*
 * Exposes a domain rule Message through the Message interface, inheriting all behaviour from
 * VariableBean.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.sl.interfaces.rule.Message;

/**
 * Wrapper for message
 * 
 */
public class MessageBean extends VariableBean implements Message {

    public MessageBean(com.raldaro.nitro.service.rule.expression.Message message) {
        super(message);
    }
}
