/*
 * Declares no members, so only its type identity carries meaning.
 */
package com.raldaro.nitro.service.sl.interfaces.action.parameter;

public interface MailStoreProtocol {
}
