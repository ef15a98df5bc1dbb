/*
 * Records one migration action on one item. The constructor stamps the start time, opens an
 * in-memory text buffer and registers the entry with the item's server. Each appended message
 * becomes a line prefixed by a bracketed date and time, and every append is persisted through the
 * server. complete writes a final line, copies the buffer into mLogMessages, drops the streams and
 * persists; because isCompleted only checks for a null stream, the entry ignores further appends
 * after that. LogIterator splits the stored text back into messages at those timestamp prefixes,
 * forward or backward.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

@Hibernated
public class Fgl4MigrationLogEntry {
   /**
    * Brackets around each timestamp prefix; LogIterator relies on them to find message boundaries.
    */
   private static final char TIMESTAMP_START = '[';
   private static final char TIMESTAMP_END = ']';

   /**
    * we need a default constructor for Hibernate to use when loading persistent objects.
    */
   Fgl4MigrationLogEntry() {
      // Hibernate requires entities to have a default constructor
   }
   
   private static final LogCategory CAT = LogCategory.getInstance(Fgl4MigrationLogEntry.class);
   /**
    * Not assigned anywhere in this class; getId returns whatever the persisted entry carries.
    */
   private String mId;
   private String mServerId;
   private String mMigrationItemId;
   private String mAction;
   
   private Date mStartingTimestamp;
   private Date mEndingTimestamp;

   private String mResult;
   private String mComment;

   /**
    * Holds the full text only after completion or loading; while the entry is running it is null
    * and the stream holds the text.
    */
   private String mLogMessages;
   /**
    * Marked transient, so not persisted; a loaded entry therefore has null streams and counts as
    * completed.
    */
   private transient PrintWriter mLogPrinter = null;
   private transient ByteArrayOutputStream mLogStream;

   private Fgl4Server mServer;
   
   public Fgl4MigrationLogEntry(final String action, final String comment, 
         final Fgl4MigrationItem item) 
      throws Fgl4MigrationException 
   {
      super();

      mAction = action;
      mComment = comment;
      mStartingTimestamp = new Date();

      mLogMessages = null;
      mLogStream = new ByteArrayOutputStream();
      // Autoflush is on, so each println reaches the byte stream at once and getLogMessages sees
      // it without an explicit flush.
      mLogPrinter = new PrintWriter(mLogStream, true);

      mMigrationItemId = item.getId();
      mServer = item.getServer();
      mServerId = mServer.getId();
      
      // Registration is the last step, after every field is set, so the server receives a fully
      // built entry.
      getServer().addMigrationLogEntry(this);
   }
   
   /**
    * Caps the string at len characters, and returns null, empty or shorter strings unchanged. For
    * example, a 300-character result keeps its first 255.
    */
   private static String truncate(String str, int len) {
      if (str == null || str.length() == 0) {
         return str;
      }
      
      if (len >= str.length()) {
         return str;
      } else {
         return (str.substring(0, len));
      }
   }
   
   /**
    * A second call does nothing. The result is stored truncated to 255 characters but logged in
    * full as the last line. The streams are nulled in finally even if persisting throws, so the
    * entry counts as completed either way.
    */
   public synchronized void complete(final String result)
      throws Fgl4MigrationException 
   {
      if (isCompleted()) {
         return;
      }

      mResult = truncate(result, 255);
      mEndingTimestamp = new Date();
      mLogPrinter.println(getTimestampPrefix() + result);
      // The snapshot is taken before the streams close, so the persisted entry carries the whole
      // text.
      mLogMessages = mLogStream.toString();
      try {
         mLogPrinter.close();
         mLogStream.close();
         getServer().persistMigrationLogEntry(this);
      } catch (final IOException e) {
         CAT.ignoreException("Ignoring exception when closing stream", e);
      } finally {
         mLogPrinter = null;
         mLogStream = null;
      }
   }

   /**
    * Replaces the status, truncated to 255 characters, along with adding the message; does nothing
    * once completed.
    */
   public synchronized void appendLogMessage(final String status, final String message) throws Fgl4MigrationException {
      if (isCompleted()) {
         return;
      }

      mResult = truncate(status, 255);
      mLogPrinter.println(getTimestampPrefix() + message);
      getServer().persistMigrationLogEntry(this);
   }

   /**
    * Adds a message without touching the status, and persists right away.
    */
   public synchronized void appendLogMessage(final String message) throws Fgl4MigrationException {
      if (isCompleted()) {
         return;
      }

      mLogPrinter.println(getTimestampPrefix() + message);
      getServer().persistMigrationLogEntry(this);
   }

   /**
    * Uses the default locale's medium date and long time format; LogIterator parses with the same
    * format, so the two must stay in step.
    */
   private String getTimestampPrefix() {
      final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
      return new StringBuilder()
         .append(TIMESTAMP_START)
         .append(dateFormat.format(new Date()))
         .append(TIMESTAMP_END)
         .append(" ")
         .toString();
   }
   
   Iterator<String> iterateLogs() {
      return new LogIterator(getLogMessages(), false);
   }

   /**
    * Yields the newest message first; dumpBrief uses it to show the last message.
    */
   Iterator<String> reverseIterateLogs() {
      return new LogIterator(getLogMessages(), true);
   }

   public String getId() {
      return mId;
   }

   public Date getStartingTimestamp() {
      return mStartingTimestamp;
   }

   public Date getEndingTimestamp() {
      return mEndingTimestamp;
   }

   public String getMigrationItemId() {
      return mMigrationItemId;
   }

   public String getAction() {
      return mAction;
   }

   public String getComment() {
      return mComment;
   }
   
   /**
    * Returns the live buffer content while running and the stored text after completion.
    */
   public synchronized String getLogMessages() {
      if (mLogStream != null) {
         return mLogStream.toString();
      } else {
         return mLogMessages;
      }
   }

   public String getResult() {
      return mResult;
   }

   public boolean isCompleted() {
      return mLogStream == null;
   }

   /**
    * Resolves the stored item id in order: the server itself, a direct sub-item of the server,
    * then the sub-items of each agent, and finally the server lookup once more.
    */
   public Fgl4MigrationItem getMigrationItem() {
      if (mServer.getId().equals(mMigrationItemId)) {
         return mServer;
      } 
      
      if (mServer.getSubItem(mMigrationItemId) != null) {
         return mServer.getSubItem(mMigrationItemId);
      }
      
      for (final Fgl4AgentInstance agent : mServer.getAgents()) {
         for (final Fgl4MigrationItem item : agent.getSubItems()) {
            if (item.getId().equals(mMigrationItemId)) {
               return item;
            }
         }            
      }
      
      return mServer.getSubItem(mMigrationItemId); // should be null
   }
   
   public Fgl4Server getServer() {
      return mServer;
   }
   
   void setServer(final Fgl4Server server) {
      this.mServer = server;
   }

   void dumpBrief(final PrintStream os) {
      os.println(getAction() + (getComment() != null ? "(" + getComment() + ")" : ""));
      os.println("  Status : " + getResult());
      os.println("  Submitted at :" + getStartingTimestamp());
      
      if (this.mEndingTimestamp != null) {
         os.println("  Ended at :" + getEndingTimestamp());
      }
      
      final Iterator<String> logs = reverseIterateLogs();
      if (logs.hasNext()) {
         os.println("  Last log message: " + logs.next());
      }
   }
   
   public void dump(final PrintStream os) {
      dumpBrief(os);
      os.println(getLogMessages());
   }
   
   /**
    * Splits the log text into messages, each starting at a bracket whose contents parse as a
    * timestamp. A bracket pair counts only if its contents parse and re-format to the same length,
    * so other brackets inside a message do not split it. In reverse mode, indexes count from the
    * end of the string and the bracket roles swap.
    */
   private class LogIterator implements Iterator<String> {
      private String mLogMessages;
      private boolean mReverse;
      private int mBegin = 0;
      /**
       * mBegin and mEnd bound the current message; mEnd becomes -1 once the text is exhausted.
       */
      private int mEnd = 0;
      private DateFormat mDateFormat = 
         DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
      
      public LogIterator(final String logMessages, boolean reverse) {
         mLogMessages = logMessages;
         mReverse = reverse;
         
         // Positions on the first message up front, so hasNext is valid at once; an empty string
         // yields no messages.
         moveToNextMessage();
      }
      
      @Override
      public boolean hasNext() {
         return mEnd != -1;
      }

      @Override
      public String next() {
         if (!hasNext()) {
            throw new NoSuchElementException();
         }
            
         final String message = substring(mBegin, mEnd);
         moveToNextMessage();
         
         return message;
      }
      
      /**
       * Starts the next message at the old end and scans from one past it for the next valid
       * timestamp. Reaching the end of the string closes the last message.
       */
      private void moveToNextMessage() {
         if (mEnd >= mLogMessages.length()) {
            mEnd = -1;
            return;
         } else {
            mBegin = mEnd;
            ++mEnd;
         }
         
         while (mEnd < mLogMessages.length()) {
            if (charAt(mEnd) != getTimestampStart()) {
               ++mEnd;
               continue;
            }

            int lookAhead;
            for (lookAhead = mEnd + 1; lookAhead < mLogMessages.length();
                  ++lookAhead) 
            {
               if (charAt(lookAhead) != getTimestampEnd()) {
                  continue;
               }
               
               try {
                  // In reverse mode the bounds are shifted by one to match how charAt and
                  // substring map indexes from the end.
                  final Date date = mDateFormat.parse(
                        mReverse ? substring(mEnd, lookAhead - 1) :
                           substring(mEnd + 1, lookAhead));
                  // Rejects a parse that used only part of the bracket contents: the formatted
                  // date must span exactly the text between the brackets.
                  if (mDateFormat.format(date).length() 
                        != (lookAhead - mEnd - 1)) 
                  {
                     break;
                  } 
                  
                  // In reverse mode the message starts at the opening bracket, so the end moves
                  // onto it.
                  if (mReverse) {
                     // next begin equals next end      
                     mEnd = lookAhead;
                  }
                  
                  return;
               } catch (final ParseException e) {
                  CAT.ignoreException("parse test failed, ignore...", e);
                  break;
               }
            }
                 
            // No valid timestamp at this bracket, so scanning resumes from the closing candidate
            // or from the end of the text.
            mEnd = lookAhead;
         }   
      }

      @Override
      public void remove() {
         throw new UnsupportedOperationException("removal not supported");
      }

      private char charAt(int index) {
         return mLogMessages.charAt(mReverse ? 
               (mLogMessages.length() - index) : index);
      }
      
      private String substring(int begin, int end) {
         return mReverse ?
               mLogMessages.substring(mLogMessages.length() - end, 
                     mLogMessages.length() - begin) :
                  mLogMessages.substring(begin, end);
      }

      private char getTimestampStart() {
         return mReverse ? TIMESTAMP_END : TIMESTAMP_START;
      }
      
      private char getTimestampEnd() {
         return mReverse ? TIMESTAMP_START : TIMESTAMP_END;
      }
   }

   /**
    * Orders entries newest first by starting timestamp, with nulls last. Ties fall back to hash
    * codes, so two distinct entries with equal start times seldom compare equal.
    */
   static class Comparator implements java.util.Comparator<Fgl4MigrationLogEntry> {
      @Override
      public int compare(final Fgl4MigrationLogEntry logEntry1, final Fgl4MigrationLogEntry logEntry2) {
         if (logEntry1 == logEntry2) {
            return 0;
         }
         
         if (logEntry1 == null) {
            return 1;
         }
         
         if (logEntry2 == null) {
            return -1;
         }
         
         final long diff = 
            logEntry1.getStartingTimestamp().getTime() - 
               logEntry2.getStartingTimestamp().getTime();
         final int hashDiff = logEntry1.hashCode() - logEntry2.hashCode();
      
         return diff > 0 ? -1 :
            diff < 0 ? 1 :
               hashDiff > 0 ? -1 :
                  hashDiff < 0 ? 1 : 0;
      }
      
   }
}
