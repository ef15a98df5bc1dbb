package com.raldaro.nitro.service.util;

import com.raldaro.common.log.DefaultLogOncePolicy;
import com.raldaro.common.log.LogOncePolicy;
import com.raldaro.common.util.HashUtil;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;

/**
 * An implementation of a {@link LogOncePolicy} that only logs a single
 * message per session.
 * <p>
 * Calls to the logger that are not bracketed by <code>newLoggingSession</code>
 * and <code>releaseLoggingSession</code> are delegated to the default
 * policy.
 * 
 * 
 */
public class ThreadLocalLogOncePolicy extends ThreadLocal<Set<String>> implements LogOncePolicy
{
   private static final char MSG_ID_SEPARATOR = ':';

   private static LogOncePolicy sDefaultLogOncePolicy = new DefaultLogOncePolicy();

   /*
    * (non-Javadoc)
    * 
    * @see com.raldaro.common.log.LogOncePolicy#newLoggingSession()
    */
   public void newLoggingSession()
   {
      set(CollectionFactory.getSet());
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.raldaro.common.log.LogOncePolicy#releaseLoggingSession()
    */
   public void releaseLoggingSession()
   {
      // Removes the thread's set so pooled threads do not carry state from one session into the
      // next.
      remove();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.raldaro.common.log.LogOncePolicy#shouldLogMessage(java.lang.String,
    * java.lang.String, java.lang.Object[], java.lang.Throwable,
    * java.lang.String)
    */
   public boolean shouldLogMessage(String categoryName, String id, Object[] params, Throwable throwable, String source)
   {

      // A null set means no session is open on this thread.
      Set<String> knownIds = get();
      // If we aren't bracketing with new and release, use the default policy.
      if (knownIds == null)
      {
         return sDefaultLogOncePolicy.shouldLogMessage(categoryName, id, params, throwable, source);
      }

      StringBuffer buf = new StringBuffer();
      buf.append(categoryName).append(MSG_ID_SEPARATOR).append(id);

      if (params != null)
      {
         // Parameters are part of the key, so the same id with different arguments logs once per
         // distinct argument hash.
         buf.append(MSG_ID_SEPARATOR).append(HashUtil.hashArray(params));
      }

      if (throwable != null)
      {
         // Only the exception class is keyed, not its message, so repeated failures of one type
         // are collapsed.
         buf.append(MSG_ID_SEPARATOR).append(throwable.getClass());
      }

      String fullMsgId = buf.toString();

      return shouldLog(knownIds, fullMsgId);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.raldaro.common.log.LogOncePolicy#shouldLogRawMessage(java.lang.String,
    * java.lang.String, java.lang.Throwable, java.lang.String)
    */
   public boolean shouldLogRawMessage(String categoryName, String message, Throwable throwable, String source)
   {

      Set<String> knownIds = get();
      // If we aren't bracketing with new and release, use the default policy.
      if (knownIds == null)
      {
         return sDefaultLogOncePolicy.shouldLogRawMessage(categoryName, message, throwable, source);
      }

      StringBuffer buf = new StringBuffer(categoryName);
      buf.append(MSG_ID_SEPARATOR).append(message);

      if (throwable != null)
      {
         buf.append(MSG_ID_SEPARATOR).append(throwable.getClass());
      }

      String fullMsgId = buf.toString();

      return shouldLog(knownIds, fullMsgId);
   }

   private static boolean shouldLog(Set<String> knownIds, String fullMsgId)
   {
      // Set.add returns false for a key already seen, so each key logs only once per session.
      return knownIds.add(fullMsgId);
   }

}
