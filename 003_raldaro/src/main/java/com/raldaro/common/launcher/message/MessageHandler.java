package com.raldaro.common.launcher.message;

import com.raldaro.common.log.LogCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages incoming and outgoing messages to Message Listeners.
 * 
 */
public class MessageHandler
{
    private static final LogCategory CAT = LogCategory.getInstance(MessageHandler.class);

    /**
     * This list is guarded by its own monitor. It is a plain list, so a listener added twice is
     * called twice per message, and removeListener drops only one of those entries.
     */
    private static final List sListeners = new ArrayList();
    
    /**
     * Add the given <code>MessageListener</code> to the list of listeners.
     * @param listener the listener to add
     */
    public static void addListener(MessageListener listener)
    {
        synchronized(sListeners)
        {
            sListeners.add(listener);
        }
    }
    
    /**
     * Remove the given listener from the list of currently active listeners.
     * @param listener the listener to remove
     */
    public static void removeListener(MessageListener listener)
    {
        synchronized(sListeners)
        {
            sListeners.remove(listener);
        }
    }

    /**
     * Send the given message to the given receiver and return its response.
     * 
     * @param to The receiver of this message.
     * @param message A friendly string describing the message
     * @param outgoing the message to send out
     * @return the response message
     * @throws IOException Thrown if the message could not be sent.
     * @see Message#QCN_NO_RESPONSE
     * @see Message#QCN_OK_RESPONSE
     * @see Message#QCN_ERROR_RESPONSE
     * @see Message#QCN_STOP_REQUEST
     * @see Message#QCN_USER_DEFINED_MSG
     */
    // CHECKSTYLE:OFF
    public static native Message sendMessage(String to, String message, Message outgoing) throws IOException;
    // CHECKSTYLE:ON

    /**
     * Create a message object out of the given parameters, then callback all registered
     * listeners in the order they were added, with the new message.
     * @param incoming_type the type of the incoming message
     * @param incoming_data the data of the incoming message, may be <code>null</code>
     * @param already_handled <code>true</code> if there is no need for the receiver to handle this message
     * @return The chosen response to this message - may be <code>null</code>
     */
    protected static Message incomingMessage(int incoming_type, byte[] incoming_data, boolean already_handled)
    {
        // A new Message is built for each delivery, so it holds its own copy of the incoming
        // bytes.
        Message incoming = new Message(incoming_type, incoming_data);
        Message result = null;
        MessageListener[] listeners = null;
        // Listeners are copied out under the lock and called after it is released. A callback can
        // then add or remove listeners without deadlocking or disturbing this loop, and such
        // changes take effect from the next message.
        synchronized(sListeners)
        {
            listeners = (MessageListener[]) sListeners.toArray(new MessageListener[sListeners.size()] );
        }
        for (int i = 0; i < listeners.length; i++)
        {
            try
            {
                // Every listener is called, even after a response has been chosen, so listeners
                // that only observe still see each message.
                Message response = listeners[i].handleMessage(incoming, already_handled);
                // When the caller passes already_handled as true, no response is ever taken and
                // the result is null. Responses returned after the first one are discarded.
                if (!already_handled && response != null)
                {
                    result = response;
                    // the first response wins; all subsequent callbacks are told the
                    // message was already handled.
                    already_handled = true;
                }
            }
            // Calls to other listeners might throw exceptions. Make sure these exceptions don't cause a problem for
            // our other callbacks.
            catch (Throwable t)
            {
                // ThreadDeath is rethrown so that stopping this thread still works. It skips the
                // remaining listeners.
                if (t instanceof ThreadDeath) throw (ThreadDeath) t;
                // Any other failure is logged, and delivery continues with the next listener.
                CAT.errorUnexpected("Listener callback for \""+listeners[i].getClass().getName()+"\"" + " threw exception; ignoring it", t);
            }
        }
        return result;
    }
}
