/*
 * Has no members; code can only tell it apart by its type.
 */
package com.raldaro.nitro.service.sl.interfaces.action.parameter;

public interface MailTransportProtocol {
}
