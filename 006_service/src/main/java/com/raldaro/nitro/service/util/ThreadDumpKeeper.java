package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A helper class that encapsulates the logic to service
 * {@link AgentService} allows configuration of file to store the thread dumps.
 * 
 * 
 */
public class ThreadDumpKeeper implements Serializable
{

   private static final long serialVersionUID = 1L;

   private static final LogCategory CAT = LogCategory.getInstance(ThreadDumpKeeper.class);

   /**
    * The base directory where the thread dump file is kept. The default is to use the
    * value of the log directory.
    */
   private File mThreadDumpBaseDir = ServerHome.getLogDir();

   /**
    * Name prefix of auto generated dump file.
    */
   private String mThreadDumpFilePrefix;

   /**
    * Name suffix of auto generated dump file.
    */
   private String mThreadDumpFileSuffix;

   /**
    * The minimum interval between the generation of two consecutively automatically generated thread dump files (in
    * milliseconds) A negative value indicates that thread dump is always generated while a huge value effectively
    * disables the auto generation.
    */
   private long mMinDumpFileGenerationInterval;

   /**
    * The period of check for dump file cleanup (in milliseconds).
    */
   private long mDumpFileCleanupPeriod;

   /**
    * The time when we last check for cleaning up thread dump files (in milliseconds). The check may or may not result
    * in a cleanup.
    */
   private final AtomicLong mLastDumpFileCleanupTime = new AtomicLong();

   /**
    * The time when the last thread dump file is generated (in milliseconds). It is used to throttle thread dump
    * generation
    */
   private final AtomicLong mLastDumpFileGeneratedTime = new AtomicLong();

   /**
    * The max number of dump files to keep
    */
   private int mMaxDumpFiles;

   private final AtomicInteger mFileCounter = new AtomicInteger();

   /**
    * The last thread dump file generated.
    */
   private File mLastThreadDumpFile;

   /**
    * No-arg ctor
    */
   public ThreadDumpKeeper()
   {
   }

   /**
    * @param threadDumpFilePrefix
    * @param threadDumpFileSuffix
    * @param minDumpFileGenerationInterval
    * @param dumpFileCleanupPeriod
    * @param maxDumpFiles
    */
   public ThreadDumpKeeper(String threadDumpFilePrefix, String threadDumpFileSuffix, long minDumpFileGenerationInterval, long dumpFileCleanupPeriod, int maxDumpFiles)
   {
      mThreadDumpFilePrefix = threadDumpFilePrefix;
      mThreadDumpFileSuffix = threadDumpFileSuffix;
      mMinDumpFileGenerationInterval = minDumpFileGenerationInterval;
      mDumpFileCleanupPeriod = dumpFileCleanupPeriod;
      mMaxDumpFiles = maxDumpFiles;
   }

   /**
    * Create a new dump file in the dump directory. The name of the file has the format like
    * xxx-yyyyMMdd-HHmmss-999yyy, where xxx is the file prefix, the timestamp identifies the creation time of the
    * dump file, 999 is a running counter and yyy is the file suffix.
    * 
    * @param currentTime
    * @return the dump file
    */
   public File createThreadDumpFile(Date currentTime)
   {
      // A new formatter per call because SimpleDateFormat is not thread-safe. With prefix "td-",
      // suffix ".txt" and counter 7 the name is td-20240101-120000-007.txt.
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
      NumberFormat nf = new DecimalFormat("000");
      // The counter is not reset, so files created in the same second still get distinct names.
      // Past 999 the field simply grows wider.
      File file = new File(mThreadDumpBaseDir, mThreadDumpFilePrefix + df.format(currentTime) + "-" + nf.format(mFileCounter.getAndIncrement()) + mThreadDumpFileSuffix);

      mLastThreadDumpFile = file;
      return file;
   }

   /**
    * Only reads the throttle time. Callers must record generation with
    * setLastDumpFileGeneratedTime, or every call keeps returning true.
    */
   public boolean shouldDump(long ts)
   {
      // A negative interval always passes. Very large intervals block dumping after the first
      // recorded generation.
      return (ts - mLastDumpFileGeneratedTime.get()) >= mMinDumpFileGenerationInterval;
   }

   /**
    * Purges the old auto generated thread dump files if applicable
    * @param ts The timestamp when the check is performed
    */
   public void cleanupDumpFile(long ts)
   {

      // cleaup if necessary
      if ((ts - mLastDumpFileCleanupTime.get()) >= mDumpFileCleanupPeriod)
      {
         purgeAutoThreadDumpFiles();
         // The check time is set after purging, so a purge that throws leaves the next call free
         // to try again.
         mLastDumpFileCleanupTime.set(ts);
      }

   }

   /**
    * Purge old auto generated thread dump files if applicable
    */
   public void purgeAutoThreadDumpFiles()
   {
      // The names embed the timestamp, and the comparator sorts them newest first. The loop then
      // keeps the first mMaxDumpFiles and deletes the rest.
      SortedSet<File> dumpFiles = new TreeSet<File>(new DumpFileCreationOrderComparator());
      File[] files = listDumpFiles();
      // listFiles returns null when the directory can not be read
      if (files != null)
      {
         dumpFiles.addAll(Arrays.asList(files));
      }

      CAT.debug("purgeAutoThreadDumpFiles: " + dumpFiles.size());
      // With mMaxDumpFiles 0 or less, every matching file is deleted.
      int c = mMaxDumpFiles;
      for (File file : dumpFiles)
      {
         if (c > 0)
         {
            --c;
         }
         else
         {
            CAT.debug("purgeAutoThreadDumpFiles: " + file);
            if (!file.delete())
            {
               CAT.log("deleteDumpFileFailed", file.getAbsolutePath());
            }
         }

      }

   }

   /**
    * List the dump files
    * @return the files in the dump directory starting with the file prefix
    */
   public File[] listDumpFiles()
   {
      return mThreadDumpBaseDir.listFiles(new FilenameFilter()
      {
         public boolean accept(File dir, String name)
         {
            // Only the prefix is matched, so any unrelated file starting with it counts as a dump
            // and may be purged.
            return name.startsWith(mThreadDumpFilePrefix);
         }
      });
   }

   /**
    * A reverse comparator based on the name of the file. The file names are ordered lexicographically
    */
   private static class DumpFileCreationOrderComparator implements Comparator<File>, Serializable
   {

      private static final long serialVersionUID = 1L;

      /*
       * (non-Javadoc)
       * 
       * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
       */
      public int compare(File o1, File o2)
      {
         // Lexicographic order matches creation order only while the counter stays at three
         // digits.
         return -o1.getName().compareTo(o2.getName());
      }

   }

   /**
    * The last thread dump file generated
    * @return the last thread dump file
    */
   public File getLastThreadDumpFile()
   {
      return mLastThreadDumpFile;
   }

   /*======================================
    * Bean setters
    *======================================
    */

   /**
    * Setter of dumpFileCleanupPeriod
    * @param dumpFileCleanupPeriod
    */
   public void setDumpFileCleanupPeriod(long dumpFileCleanupPeriod)
   {
      mDumpFileCleanupPeriod = dumpFileCleanupPeriod;
   }

   /**
    * Setter of threadDumpFilePrefix
    * @param threadDumpFilePrefix
    */
   public void setThreadDumpFilePrefix(String threadDumpFilePrefix)
   {
      mThreadDumpFilePrefix = threadDumpFilePrefix;
   }

   /**
    * Setter of threadDumpFileSuffix
    * @param threadDumpFileSuffix
    */
   public void setThreadDumpFileSuffix(String threadDumpFileSuffix)
   {
      mThreadDumpFileSuffix = threadDumpFileSuffix;
   }

   /**
    * Setter of minDumpFileGenerationInterval
    * @param minDumpFileGenerationInterval
    */
   public void setMinDumpFileGenerationInterval(long minDumpFileGenerationInterval)
   {
      mMinDumpFileGenerationInterval = minDumpFileGenerationInterval;
   }

   /**
    * Setter of maxDumpFiles
    * @param maxDumpFiles
    */
   public void setMaxDumpFiles(int maxDumpFiles)
   {
      mMaxDumpFiles = maxDumpFiles;
   }

   /**
    * Setter of lastDumpFileGeneratedTime
    * @param lastDumpFileGeneratedTime
    */
   public void setLastDumpFileGeneratedTime(long lastDumpFileGeneratedTime)
   {
      mLastDumpFileGeneratedTime.set(lastDumpFileGeneratedTime);
   }

}
