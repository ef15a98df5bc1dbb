/*
 * Maps delimiter-separated prefixes to values in a tree of branches, one branch per token, and
 * finds every value whose prefix begins the lookup key. put walks down the prefix's tokens,
 * creating branches as needed, and appends an entry to the last branch; the entry may carry a
 * suffix Regexp. get walks the same tokens down from the root. At each branch it reaches, the root
 * included, it collects the values whose suffix is absent or matches the part of the key not yet
 * consumed. Results come out shallowest branch first, and in insertion order within a branch.
 */
package com.raldaro.common.util;

import com.raldaro.common.util.regexp.Regexp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A map that attempts to find prefixed keys with a single pass through the lookup key.
 * Like a dictionary, the key space is hierarchical (in this case, controlled by a tokenizer),
 * and a prefix must entirely match a node as opposed to a single character of it.  It is
 * different from a dictionary in that, in its lookup behavior, it attempts to find ALL
 * matching keys rather than a single key containing the lookup key.
 */
public class TokenizedPrefixMap {
    private final Branch mRoot;
    private final char mDelimiter;

    public TokenizedPrefixMap(final char delimiter) {
        mRoot = new Branch();
        mDelimiter = delimiter;
    }

    public void put(final String prefix, final Object value) {
        put(prefix, null, value);
    }


    /**
     * An empty prefix stores the entry on the root, so every lookup considers it. Putting the same
     * prefix twice keeps both entries, and get returns both values.
     */
    public void put(final String prefix, final Regexp suffix, final Object value) {
        final Tokenizer tokenizer = new Tokenizer(prefix, mDelimiter);
        Branch branch = mRoot;
        while (tokenizer.hasMoreTokens()) {
            branch = branch.getChild(tokenizer.nextToken(), true);
        }
        branch.addEntry(suffix, value);
    }


    public List get(final String key) {
        final ArrayList result = new ArrayList();
        final Tokenizer tokenizer = new Tokenizer(key, mDelimiter);
        String remainder = key;
        Branch branch = mRoot;
        // The walk stops when a token has no child branch, because getChild returns null when not
        // asked to create one, or when the key runs out of tokens.
        while (branch != null) {
            branch.addMatchesToList(remainder, result);
            if (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                branch = branch.getChild(token, false);
                // Each token is a leading piece of the remainder, so dropping its length consumes
                // it. For example, with '.' the key "a.b" leaves the remainder "a.b", then "b",
                // then "".
                final int endIndex = token.length();
                if (endIndex < remainder.length()) {
                    remainder = remainder.substring(endIndex);
                }
                else {
                    remainder = "";
                }
            }
            else {
                break;
            }
        }
        return result;
    }


    public void clear () {
        mRoot.clear();
    }


    // Entry is qualified here because HashMap inherits Map.Entry
    private static class Branch extends HashMap {
        /**
         * mHead and mTail form a singly linked list of entries, and appending at mTail keeps them
         * in insertion order for addMatchesToList.
         */
        private TokenizedPrefixMap.Entry mHead;
        private TokenizedPrefixMap.Entry mTail;
        Branch () {
            super (43);
        }
        Branch getChild(final String name, final boolean createIfMissing) {
            Branch child = (Branch) get(name);
            if ((child == null) && (createIfMissing)) {
                child = new Branch();
                put(name, child);
            }
            return child;
        }
        void addEntry(final Regexp suffix, final Object value) {
            final TokenizedPrefixMap.Entry tail = new TokenizedPrefixMap.Entry(suffix, value);
            if (mTail != null) {
                mTail.mNext = tail;
            }
            else {
                ParamChecker.isNull(mHead);
                mHead = tail;
            }
            mTail = tail;
        }
        public void addMatchesToList(final String suffix, final ArrayList result) {
            for (TokenizedPrefixMap.Entry e = mHead; e != null; e = e.mNext) {
                // A null suffix matches any remainder, including "".
                if ((e.mSuffix == null) || (e.mSuffix.match(suffix) != null)) {
                    result.add(e.mValue);
                }
            }
        }
        public void clear () {
            super.clear();
            mTail = null;
            mHead = null;
        }
    }
    private static class Entry {
        private final Regexp mSuffix;
        private final Object mValue;
        private Entry mNext = null;
        private Entry(final Regexp suffix, final Object value) {
            mSuffix = suffix;
            mValue = value;
        }
    }

    private static class Tokenizer {
        private final String mSource;
        private final char mDelimiter;
        private final int mLength;
        private int mPosition;
        private Tokenizer(final String source, final char delimiter) {
            mSource = source;
            mDelimiter = delimiter;
            mLength = source.length();
            mPosition = 0;
        }
        public boolean hasMoreTokens () {
            return mPosition < mLength;
        }
        /**
         * Tokens keep their trailing delimiter. With '.', "a.b.c" yields "a.", "b." and "c". So
         * prefix "a.b" ends on branch "b" and is not found for key "a.b.c", which walks through
         * "b." instead, while prefix "a.b." is found.
         */
        public String nextToken () {
            String result = null;
            final int nextDelim = mSource.indexOf(mDelimiter, mPosition);
            if (nextDelim >= 0) {
                result = mSource.substring(mPosition, nextDelim+1);
                mPosition = nextDelim+1;
            }
            else if (mPosition < mLength) {
                result = mSource.substring(mPosition, mLength);
                mPosition = mLength;
            }
            if (result != null) return result;
            else {
                throw new NoSuchElementException();
            }
        }
    }
}
