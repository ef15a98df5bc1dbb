/*
 * Lets each distinct message through once per the LogManager's record. The key is the category and
 * message id, plus a hash of the parameters when present, or the category and raw text. The first
 * call records the key and returns true; later calls return false.
 */
package com.raldaro.common.log;

import com.raldaro.common.util.HashUtil;

public class DefaultLogOncePolicy implements LogOncePolicy {

    public boolean shouldLogMessage(String category, String messageId,
                                    Object[] params, Throwable throwable,
                                    String source) {

        StringBuffer buf = new StringBuffer();
				buf.append(category).append(':').append(messageId);

        if (params != null) {
					// Equal ids with different parameter hashes count as different messages;
					// throwable and source never affect the key.
					buf.append(':').append(HashUtil.hashArray(params));
				}

        String fullMsgId = buf.toString();
        LogManager mgr = LogManager.getInstance();

        if (mgr.hasMessageBeenLogged(fullMsgId)) {
            return false;
        }

        mgr.messageHasBeenLogged(fullMsgId);
        return true;
    }

    public boolean shouldLogRawMessage(String category, String message,
                                       Throwable throwable, String source) {
        // Raw messages are keyed by their full text, with no hashing.
        String fullMsgId = (new StringBuffer()).append(category)
                                               .append(":")
                                               .append(message)
                                               .toString();
        LogManager mgr = LogManager.getInstance();

        if (mgr.hasMessageBeenLogged(fullMsgId)) {
            return false;
        }

        mgr.messageHasBeenLogged(fullMsgId);
        return true;
    }

}
