package com.raldaro.nitro.service.action.impl.email;

import com.raldaro.nitro.service.sl.interfaces.action.parameter.MailTransportProtocol;

/**
 * The mail transport protocol parameter.
 */

public class MailTransportProtocolParameter implements MailTransportProtocol {
}
