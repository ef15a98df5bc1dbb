package com.raldaro.common.launcher.message;

/**
 * This interface must be implemented by any class registering for
 * message callbacks.
 * 
 */
public interface MessageListener
{
    /**
     * Callback from {@link MessageHandler} for an incoming message. 
     * <b>This method should return quickly.</b>
     * @param incoming The message. 
     * @param already_handled <code>true</code> if a response to this message was already chosen.
     * @return the message that should be returned to the sender - may be null.
     */
    Message handleMessage(Message incoming, boolean already_handled);
}
