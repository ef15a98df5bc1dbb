package com.raldaro.nitro.service.sl.impl.support;

/**
 * Selects log files from a given directory subject to number of constraints.
 *  
 */
public class LogFileSelector {

    /**
     * This path is resolved relative to the support bundle base directory.
     */
    private String baseDir;
    /**
     * This is a regular expression tested with find() against the relative path.
     */
    private String namePattern;
    /**
     * Both depths default to 0, which selects no files, so they must be set explicitly.
     */
    private int groupHistoryDepth;
    enum ArchivalLogNamingScheme {SUFFIX, PREFIX, OTHER};
    /**
     * The default scheme is OTHER until one of the setters replaces it.
     */
    private ArchivalLogNamingScheme archivalNamingScheme = ArchivalLogNamingScheme.OTHER;
    
    private int historyDepth;
    
    /**
     * Gets the base directory
     * @return the base directory
     */
    public String getBaseDir() {
        return baseDir;
    }
    
    /**
     * Sets the base directory
     * @param baseDir the base directory for log files
     */
    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }
    
    /**
     * Gets the name pattern of log files to look at
     * @return the name pattern of log files to look at
     */
    public String getNamePattern() {
        return namePattern;
    }
    
    /**
     * Sets name pattern of log files requested
     * @param pattern pattern of log files requested
     */
    public void setNamePattern(String pattern) {
        this.namePattern = pattern;
    }
    
    /**
     * Gets number of log files that will be picked from base directory
     * in order of modification time.
     * @return the number of log files to select
     */
    public int getHistoryDepth() {
        return historyDepth;
    }
    
    /**
     * Sets the number of log files to select from base directory
     * @param historyDepth the number of log files to select
     */
    public void setHistoryDepth(int historyDepth) {
        this.historyDepth = historyDepth;
    }
    
    /**
     * Gets the type of archival naming scheme
     * 
     * @return the archival scheme
     */
    public ArchivalLogNamingScheme getArchivalLogNamingScheme() {
        return archivalNamingScheme;
    }
    
    /**
     * Sets the archival scheme
     * @param namingScheme the naming scheme
     */
    public void setArchivalLogNamingScheme(ArchivalLogNamingScheme namingScheme) {
        this.archivalNamingScheme = namingScheme;
    }
    
    /**
     * Set archival naming scheme as a string.
     * 
     * @param schemeName the naming scheme name
     */
    public void setArchivalNamingScheme(String schemeName) {
        // valueOf is case-sensitive and accepts only SUFFIX, PREFIX or OTHER. Any other name
        // throws IllegalArgumentException, and null throws NullPointerException.
        this.archivalNamingScheme = ArchivalLogNamingScheme.valueOf(schemeName);
    }
    
    
    /**
     * Gets the grouping history depth
     * @return the history depth when grouping files
     */
    public int getGroupHistoryDepth() {
        return groupHistoryDepth;
    }

    /**
     * Sets the depth of group for grouping log files
     * @param groupHistoryDepth
     */
    public void setGroupHistoryDepth(int groupHistoryDepth) {
        // This limit applies to each name group, before the overall historyDepth limit is applied.
        this.groupHistoryDepth = groupHistoryDepth;
    }
}
