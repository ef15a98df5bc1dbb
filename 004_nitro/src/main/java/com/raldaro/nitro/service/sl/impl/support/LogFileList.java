/*
 * Builds the set of absolute paths of log files that go into a support bundle export.
 * afterPropertiesSet reads the base directory from the SupportBundleConfig and runs each
 * LogFileSelector through getLogFilePaths(LogFileSelector), merging the results into one set, so
 * both setters must be called before it. For each selector, files whose path relative to the base
 * matches the selector's regex are grouped by the name part before a timestamp suffix. Each group
 * is cut to its newest files, then the result to the most recently modified files overall.
 * getLogFilePaths(true) repeats the whole scan.
 */
package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.beans.factory.InitializingBean;

/**
 * Java bean to retrieve a list of file paths of log that are subject to
 * inclusion during support bundle export.
 * 
 */
public class LogFileList implements InitializingBean {

    
    private List<LogFileSelector> logFileSelectors;
    private Set<String> logFilePaths;
    private SupportBundleConfig config;
    private String baseDirectory;
    
    /**
     * {@inheritDoc}
     */
    public void afterPropertiesSet() throws Exception {
        baseDirectory = config.getBaseDirectory();
        // A new set replaces the old one on each run, so a reload drops files that no longer
        // qualify. The set also keeps only one copy of a path chosen by several selectors, and its
        // iteration order is unspecified.
        this.logFilePaths = new HashSet<String>(4);
        for (LogFileSelector selector : logFileSelectors) {
            logFilePaths.addAll(getLogFilePaths(selector));
        }
    }
    
    /**
     * Set the log file selectors
     * 
     * @param logFileSelectors the selectors to use
     */
    public void setLogFileSelectors(List<LogFileSelector> logFileSelectors) {
        if (logFileSelectors == null) {
            throw new IllegalArgumentException("logFileSelectors was null.");
        }
        if (logFileSelectors.size() == 0) {
            throw new IllegalArgumentException("No log file selectors in list.");
        }
        this.logFileSelectors = logFileSelectors; 
    }
    
	private List<String> getLogFilePaths(LogFileSelector selector) {
        File baseDir = new File(baseDirectory);
        // The selector's directory is resolved relative to the base directory. If it is missing,
        // initialization or reload fails with an exception instead of skipping that selector.
        File logDir = new File(baseDir, selector.getBaseDir());
        if (!logDir.exists()) {
            throw new IllegalArgumentException("Log directory " + logDir.getAbsolutePath() + " does not exist.");
        }

        List<File> logFiles = new ArrayList<File>();
        Pattern re = Pattern.compile(selector.getNamePattern());
        
        try {
            String basePath = baseDir.getCanonicalPath();

            for (File file : logDir.listFiles()) {
                String filePath = file.getCanonicalPath();
                // Canonical paths resolve links and "..", so a file whose real location lies
                // outside the base directory fails this check and aborts the whole scan.
                if (!filePath.startsWith(basePath)) {
                    throw new IllegalStateException("Unrelated paths: " + filePath + ", " + basePath);
                }

                // The extra 1 skips the separator after the base path: base /opt/app and file
                // /opt/app/logs/a.log give logs/a.log. Because find() is used, the pattern can
                // match anywhere in that relative path unless it is anchored.
                String relPath = filePath.substring(basePath.length() + 1);
                if (!re.matcher(relPath).find()) {
                    continue;
                }
                logFiles.add(file);
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException("Unable to list log files: " + ex, ex);
        }

        Map<String, List<LogFile>> groups = new HashMap<String, List<LogFile>>(4);

        for (File file : logFiles) {
            // A name matching FILE_NAME_RE splits into a group name and a timestamp sequence. A
            // name that does not match is left unchanged by replaceAll, so both become the whole
            // file name and the file forms a group of its own.
            LogFile lf = new LogFile(file);

            List<LogFile> group = groups.get(lf.getGroupName());
            if (group == null) {
                group = new ArrayList<LogFile>();

                groups.put(lf.getGroupName(), group);
            }

            group.add(lf);
        }

        logFiles.clear();

        // Sort log files in each group.
        for (Map.Entry<String, List<LogFile>> entry : groups.entrySet()) {
            List<LogFile> group = entry.getValue();

            // Highest sequence first.
            Collections.sort(group, new Comparator<LogFile>() {
                public int compare(LogFile f1, LogFile f2) {
                    // Sequences are compared as strings, so newest-first order depends on the
                    // fixed-width digits of the timestamp.
                    return -f1.getSequence().compareTo(f2.getSequence());
                }
            });

            // Only take the first N log files of the group.
            int cnt = 0;
            for (LogFile lf : group) {
                // The post-increment compares before counting. With a group depth of 2, the first
                // two files are taken and the third breaks out of the loop; a depth of 0 or less
                // takes none.
                if (cnt++ < selector.getGroupHistoryDepth()) {
                    logFiles.add(lf.getFile());
                } else {
                    break;
                }
            }
        }

        // Sort by modification time descending (newer files first).
        Collections.sort(logFiles, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return -(new Long(f1.lastModified()).compareTo(new Long(f2.lastModified())));
            }
        });
        
        // Now return N most recently modified files out of those that we gathered.

        int cnt = 0;
        List<String> res = new ArrayList<String>(selector.getHistoryDepth());

        for (File file : logFiles) {
            // The same counting as per group, now across all groups. With a history depth of 3,
            // only the three most recently modified files survive, whatever group they came from.
            if (cnt++ < selector.getHistoryDepth()) {
                res.add(file.getAbsolutePath());
            } else {
                break;
            }
        }

        return res;
    }


    /**
     * Gets log files and optionally reloads them.
     * 
     * @param reload Whether to reload the list.
     */
    public Collection<String> getLogFilePaths(boolean reload) {
        if (reload) {
            try {
                // Rebuilds the set from the current configuration and disk. Any failure, including
                // a missing log directory, is wrapped in IllegalStateException.
                afterPropertiesSet();
            } catch (Exception ex) {
                throw new IllegalStateException("Error reloading file paths.", ex);
            }
        }
        return getLogFilePaths();
    }

    /**
     * Set support bundle config
     * 
     * @param config the config object
     */
    public void setSupportBundleConfig(SupportBundleConfig config) {
        this.config = config;
    }
    
    /**
     * Gets the collection of log file names as read by the last
     * initialization or reload.
     *
     * @return The list of paths.
     */
    public Collection<String> getLogFilePaths() {
        // Null until afterPropertiesSet has run. Returns the held set itself, not a copy.
        return logFilePaths;
    }

    private static final class LogFile {
        /**
         * Group 1 is everything before the final underscore and timestamp. Group 2 is the
         * timestamp: a dashed date, six time digits and three or more further digits. Then comes
         * .log or .pslog, optionally with .gz.
         */
        private static final Pattern FILE_NAME_RE = Pattern.compile("^(.+)_([0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{6}_[0-9]{3,})\\.(ps)?log(\\.gz)?$");

        private static final String GROUP_REPLACEMENT = "$1";
        private static final String SEQ_REPLACEMENT = "$2";

        private final File mFile;
        private final String mGroupName;
        private final String mSequence;

        public LogFile(File file) {
            mFile = file;
            mGroupName = FILE_NAME_RE.matcher(file.getName()).replaceAll(GROUP_REPLACEMENT);
            mSequence = FILE_NAME_RE.matcher(file.getName()).replaceAll(SEQ_REPLACEMENT);
        }

        public File getFile() {
            return mFile;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public String getSequence() {
            return mSequence;
        }
    }
}
