package com.raldaro.common.support.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the files under a base directory that match its include patterns and none of its
 * exclude patterns.
 * <p>
 * Patterns are wildcard patterns: <code>*</code> matches any run of characters within a name,
 * <code>?</code> one character, and <code>**</code> any run of characters across directories. A
 * pattern without '/' is matched against the name of each file or directory at any depth
 * (<code>"*"</code> takes every file, <code>"*.log"</code> every log file); a pattern with '/'
 * is matched against the path relative to the base directory, '/' separated. A directory that
 * matches an exclude pattern is not entered.
 */
public class DirectoryWalker
{
    private final File mBaseDir;
    private final List<Pattern> mIncludes = new ArrayList<Pattern>();
    private final List<String> mIncludeTexts = new ArrayList<String>();
    private final List<Pattern> mExcludes = new ArrayList<Pattern>();
    private final List<String> mExcludeTexts = new ArrayList<String>();

    /**
     * A file found by the walker.
     */
    public static class Entry
    {
        private final File mFile;
        private final String mRelativeName;

        Entry(File file, String relativeName)
        {
            mFile = file;
            mRelativeName = relativeName;
        }

        /** Returns the file. */
        public File getFile()
        {
            return mFile;
        }

        /** Returns the path of the file relative to the base directory of the walker. */
        public String getRelativeName()
        {
            return mRelativeName;
        }

        @Override
        public String toString()
        {
            return mRelativeName;
        }
    }

    public DirectoryWalker(File baseDir)
    {
        mBaseDir = baseDir;
    }

    public File getBaseDir()
    {
        return mBaseDir;
    }

    /** Adds a pattern of the files to list. */
    public void addInclude(String pattern)
    {
        mIncludeTexts.add(pattern);
        mIncludes.add(toRegex(pattern));
    }

    /** Adds a pattern of the files and directories to leave out. */
    public void addExclude(String pattern)
    {
        mExcludeTexts.add(pattern);
        mExcludes.add(toRegex(pattern));
    }

    /**
     * Walks the base directory and returns the {@link Entry}s of the files included, in path
     * order. A missing base directory gives an empty list.
     */
    public List<Entry> getIncludedFiles()
    {
        List<Entry> result = new ArrayList<Entry>();
        if (mBaseDir != null && mBaseDir.isDirectory()) {
            walk(mBaseDir, "", result);
        }
        return result;
    }

    private void walk(File dir, String relativeDir, List<Entry> result)
    {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String relative = relativeDir.length() == 0 ? child.getName() : relativeDir + "/" + child.getName();
            if (matches(mExcludes, mExcludeTexts, child.getName(), relative)) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, relative, result);
            } else if (matches(mIncludes, mIncludeTexts, child.getName(), relative)) {
                result.add(new Entry(child, relative.replace('/', File.separatorChar)));
            }
        }
    }

    private static boolean matches(List<Pattern> patterns, List<String> texts, String name, String relative)
    {
        for (int i = 0; i < patterns.size(); i++) {
            String subject = texts.get(i).replace('\\', '/').indexOf('/') < 0 ? name : relative;
            if (patterns.get(i).matcher(subject).matches()) {
                return true;
            }
        }
        return false;
    }

    private static Pattern toRegex(String wildcard)
    {
        StringBuilder regex = new StringBuilder();
        String pattern = wildcard.replace('\\', '/');
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
                    regex.append(".*");
                    i++;
                } else {
                    regex.append("[^/]*");
                }
            } else if (c == '?') {
                regex.append("[^/]");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }
}
