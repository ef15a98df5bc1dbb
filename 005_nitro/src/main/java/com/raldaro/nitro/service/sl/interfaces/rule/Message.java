package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * A named rule message; its text is the message template.
 */
public interface Message extends Variable {
}
