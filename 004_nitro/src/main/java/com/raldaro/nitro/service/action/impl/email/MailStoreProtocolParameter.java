package com.raldaro.nitro.service.action.impl.email;

import com.raldaro.nitro.service.sl.interfaces.action.parameter.MailStoreProtocol;

/**
 * The mail store protocol parameter.
 */

public class MailStoreProtocolParameter implements MailStoreProtocol {
}
