package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.regexp.Regexp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Abstract base class for string lists that contain a set of include and
 * exclude patterns to be matched. The lists are interpreted similarly to
 * the "includes" and "excludes" statements of Ant.<p/>
 *
 * Regular expression elements are joined into larger regexps, while
 * literal prefix elements are kept in a prefix map whose contents are
 * defined by the subclass.<p/>
 *
 * When an element list is parsed, each element is encoded as follows:<br/>
 *
 * <ol>
 * <li> A regular expression prefixed with a '+' followed by a '/' for an 
 *      include.</li>
 * <li> A regular expression prefixed with a '-' followed by a '/' for an 
 *      exclude.</li>
 * <li> A literal prefix string prefixed by a '+' for an include.</li>
 * <li> A literal prefix string prefixed by a '-' for an exclude.</li>
 * </ol>
 *
 * An element without a leading '+' or '-' is an include.<p/>
 *
 * The order of the elements that are created is as follows:
 *
 * <ol>
 * <li>If there is a system property value, the elements from that value.</li>
 * <li>If there is a configured list, the elements of that list.</li>
 * <li>If there is a string list, the encoded elements of that list.</li> 
 * </ol>
 * 
 * Each element has a priority. Elements added earlier get a lower value
 * and take precedence. When both a regexp element and a literal element
 * match, the one with the lower value decides whether the input is
 * included or excluded. If nothing matches, the default inclusion state
 * is returned.
 */
public abstract class PatternList
{
    /**
     * Create a pattern list object.
     * @param defaultIncluded the result when no element matches.
     * @param sysPropName the encoded elements, separated by ':' or ';', null for none.
     * @param resourceList a list whose elements are copied, null for none.
     * @param extraStringList extra, low priority encoded elements, null for none.
     */
    public PatternList( boolean defaultIncluded,
                        String sysPropName,
                        PatternList resourceList,
                        List extraStringList )
    {
        // here, we use all three lists if they are present. Note, we do
        // not verify that if there are no includes present that we have
        // any excludes.

        if ( resourceList != null )
            mName = resourceList.getName();
        else
            mName = null;

        // Only this constructor takes the default inclusion from the caller; the builder-based
        // constructors always set it to false.
        mDefaultIncluded = defaultIncluded;
        RegexpElementBuilder builder = createBuilder();
        if ( sysPropName != null )
            builder.appendSystemPropertyValue( sysPropName );
        if ( resourceList != null )
            builder.appendElements( resourceList );
        if ( extraStringList != null )
            builder.appendStringList( extraStringList );

        // getRegexpElementList flushes the pending regexp buffer, so it must run before
        // getAllElementsList or the last joined regexp would be left out of the all-elements list.
        mRegexpElements = builder.getRegexpElementList();
        mLiteralElements = builder.getLiteralElementMap();
        mAllElements = builder.getAllElementsList();
        // Fixed to '.', while the builder's prefix map is also built with '.', so the two stay
        // consistent here.
        mLiteralDelimiter = '.';

        // The message starts with the system property argument, which may be null, so it reads
        // "null = ..." when there is none.
        CAT.debug( sysPropName + " = " + toString() );
    }

    /**
     * Create the list from a fully formed builder. The builder
     * can be left empty if ever desired.
     */
    public PatternList( String name, RegexpElementBuilder builder )
    {
        // '.' is the same delimiter the builder's prefix map uses.
        this( name, builder, '.' );
    }

    public PatternList( String name, 
                        RegexpElementBuilder builder,
                        char literalAnchorChar )
    {
        mName = name;
        mDefaultIncluded = false;
        // Same order as the main constructor: the regexp list must be taken first so its flush
        // reaches the all-elements list.
        mRegexpElements = builder.getRegexpElementList();
        mLiteralElements = builder.getLiteralElementMap();
        mAllElements = builder.getAllElementsList();
        // Only recorded here; the prefix map in the builder was already created with '.', whatever
        // this argument is.
        mLiteralDelimiter = literalAnchorChar;
    }

    /**
     * just bubble the name. Since it's cast as final, we're cool.
     */
    public String getName(){ return mName; }

    /** 
     * do this service for our users 
     *
     */
    public boolean isDefaultIncluded()
    {
        return mDefaultIncluded;
    }

    /**
     * Test whether the pattern is included by the list. The first matching
     * regexp element and the matching literal element with the lowest
     * priority value are compared; the one with the lower value decides.
     * If nothing matches, the default inclusion state is returned.
     */
    public boolean isPatternInList( String pattern )
    {
        RegexpElement regexpMatch = null;
        LiteralElement literalMatch = null;

        for ( int i = 0; i < mRegexpElements.size(); i ++ )
        {
            RegexpElement regexpElement = (RegexpElement)mRegexpElements.get(i);
            // Elements are in ascending priority order, so the first regexp that matches has the
            // lowest priority value of all matching regexps.
            if ( regexpElement.mRegexp.match( pattern ) != null )
            {
                regexpMatch = regexpElement;
                break;
            }
        }

        // The prefix map decides which literals match the input; every candidate is scanned to
        // keep the one with the lowest priority value.
        for ( Iterator iter = mLiteralElements.get( pattern ).iterator();
              iter.hasNext(); )
        {
            LiteralElement literalEl = (LiteralElement)iter.next();
            if ( literalMatch == null || 
                 literalEl.mPriority < literalMatch.mPriority )
                literalMatch = literalEl;
        }

        // A tie cannot happen, because every element takes a distinct value from the builder's
        // counter; when both match, the lower value wins.
        if ( regexpMatch == null && literalMatch == null )
            return mDefaultIncluded;
        else if ( regexpMatch == null )
            return literalMatch.mIncluded;
        else if ( literalMatch == null )
            return regexpMatch.mIncluded;
        else if ( regexpMatch.mPriority < literalMatch.mPriority )
            return regexpMatch.mIncluded;
        else
            return literalMatch.mIncluded;
        
    }

    /**
     * Pretty print the regexp elements of the list.
     */
    public String toString()
    {
        String thisName = getClass().getName();
        // Keeps only the simple class name, for example "com.raldaro.X" becomes "X"; a nested class
        // keeps its "Outer$Inner" form.
        thisName = thisName.substring( thisName.lastIndexOf( '.' ) + 1 );
        StringBuffer sbuf = new StringBuffer();
        sbuf.append( thisName ).append( '(' );
        for ( Iterator i = mRegexpElements.iterator(); i.hasNext(); )
        {
            RegexpElement element = (RegexpElement)i.next();
            sbuf.append( element.toString() );
            if ( i.hasNext() )
                sbuf.append( ", " );
        }
        sbuf.append( ')' );
        return sbuf.toString();
    }

    protected abstract RegexpElementBuilder createBuilder();

    /**
     * Helper values.
     */
    private final String mName;
    final protected List mRegexpElements;
    final protected TokenizedPrefixMap mLiteralElements;
    final protected List mAllElements;
    final protected char mLiteralDelimiter;
    final protected boolean mDefaultIncluded;

    private static class RegexpElement
    {
        RegexpElement( boolean include, int priority, String regexp )
        {
            mIncluded = include;
            mPriority = priority;
            // The pattern is compiled once here, and that copy is then shared by every list built
            // from this element.
            mRegexp = new Regexp( regexp );
        }

        /**
         * Lets a copied element reuse an already compiled Regexp with a new priority.
         */
        RegexpElement( boolean include, int priority, Regexp regexp )
        {
            mIncluded = include;
            mPriority = priority;
            mRegexp = regexp;
        }

        public String toString()
        {
            StringBuffer sbuf = new StringBuffer();
            if ( mIncluded )
                sbuf.append( "include " );
            else
                sbuf.append( "exclude " );
            sbuf.append( '/' ).append( mRegexp.getPattern() ).append( '/' );
            return sbuf.toString();
        }

        final private boolean mIncluded;
        final private int mPriority;
        final private Regexp mRegexp;
    }

    private static class LiteralElement
    {
        LiteralElement( boolean include, int priority, String literal )
        {
            mIncluded = include;
            mPriority = priority;
            mLiteral = literal;
        }

        public String toString()
        {
            StringBuffer sbuf = new StringBuffer();
            if ( mIncluded )
                sbuf.append( "include " );
            else
                sbuf.append( "exclude " );
            sbuf.append( '"' ).append( mLiteral ).append( '"' );
            return sbuf.toString();
        }

        final private boolean mIncluded;
        final private int mPriority;
        final private String mLiteral;
    }
    
    /**
     * Collects elements in order and gives each one a rising priority. Consecutive regexps with
     * the same include state are joined with '|' into a single Regexp, within length and paren
     * limits. Each get* method hands over its structure and clears the builder's reference, so a
     * builder yields exactly one list.
     */
    public static abstract class RegexpElementBuilder
    {
        public RegexpElementBuilder()
        {
            mRegexpList = new ArrayList();
            mLiteralMap = new TokenizedPrefixMap( '.' );
            mAllElementsList = new ArrayList();

            mBuffer = new StringBuffer();
            mIsIncluded = false;
            mPriority = 0;
            mBufferParens = 0;
        }

        private List getRegexpElementList()
        {
            dumpBufferToList();
            List result = Collections.unmodifiableList( mRegexpList );
            // After this call, appendPattern would throw on the null buffer, so the builder cannot
            // be used again.
            mRegexpList = null;
            mBuffer = null;
            return result;
        }

        private TokenizedPrefixMap getLiteralElementMap()
        {
            TokenizedPrefixMap result = mLiteralMap;
            mLiteralMap = null;
            return result;
        }

        private List getAllElementsList()
        {
            List list = Collections.unmodifiableList( mAllElementsList );
            mAllElementsList = null;
            return list;
        }

        private void appendStringList( List list )
        {
            for ( int i = 0; i < list.size(); i ++ )
                appendEncodedPattern( (String)list.get( i ) );
        }

        private void appendSystemPropertyValue( String sysPropName )
        {
            // A property value such as "+com.a:-/.*Test" splits into two elements; empty tokens
            // are dropped by the tokenizer.
            StringTokenizer stok = new StringTokenizer( sysPropName, ":;" );
            while ( stok.hasMoreTokens() )
            {
                String token = stok.nextToken();
                try
                { appendEncodedPattern( token ); }
                catch ( Exception e )
                { 
                    CAT.log( "sysPropContainsInvalidElement", 
                             new Object[]{ sysPropName, token }, e ); 
                }
            }
        }

        private void appendEncodedPattern( String elementString )
        {
            int idx = 0;
            boolean included = true, isPrefix = true;

            // An empty string throws StringIndexOutOfBoundsException here. So does a lone "+" or
            // "-" at the '/' check that follows.
            switch ( elementString.charAt( idx ) )
            {
            case INCLUDE_CHAR: 
                idx ++;
                included = true;
                break;
            case EXCLUDE_CHAR:
                idx ++;
                included = false;
                break;
            default:
                break;
            }

            // if preceded by a /, treat as a regexp. Otherwise, it's a prefix

            if ( elementString.charAt( idx ) == REGEXP_CHAR )
            {
                isPrefix = false;
                idx += 1;
            }

            // "-/a.*" gives regexp "a.*" as an exclude; "+com.x" gives literal prefix "com.x" as
            // an include; "/" alone gives an empty pattern, which appendPattern rejects.
            appendPattern( elementString.substring( idx ), isPrefix, included );
        }

        public void appendPattern( String pattern,
                                   boolean isPrefix, 
                                   boolean include_void )
        {
            if ( pattern.length() == 0 )
                throw new IllegalArgumentException( "Null pattern is ignored." );

            // A change between include and exclude closes the current joined regexp, since a
            // joined regexp can carry only one state.
            if ( include_void != mIsIncluded )
            {
                dumpBufferToList();
                mIsIncluded = include_void;
            }
            
            // Keeps the joined regexp under REGEXP_MAX characters. The check leaves out the '|'
            // separator, and one oversized pattern still goes into an empty buffer on its own.
            if ( mBuffer.length() + pattern.length() >= REGEXP_MAX )
                dumpBufferToList();

            int preAppendLength = mBuffer.length();
            if ( isPrefix )
            {
                // Flushing first gives the pending regexps a lower priority than this literal, so
                // the order of priorities follows the order of input.
                dumpBufferToList();
                LiteralElement le = 
                    new LiteralElement( include_void, 
                                        mPriority ++,
                                        pattern );
                appendPrefixPattern( pattern, mLiteralMap, le );
                mAllElementsList.add( le );
            }
            else
            {
                // append it to the buffer
                if ( mBuffer.length() > 0 )
                    mBuffer.append( "|" );

                mBuffer.append( pattern );
            }

            // If the number of parens in the buffer reaches the maximum,
            // restore the buffer to its former size, dump the resulting
            // RegexpElement onto the list and restart the appending with 
            // the current pattern.

            int appendParens = 0;
            // Only the text added by this call is scanned. For a literal nothing is added, so the
            // count is 0.
            for ( int i = preAppendLength; i < mBuffer.length(); i++ )
            {
                char tmpChar = mBuffer.charAt(i);
                if ( tmpChar  == '(' )
                    appendParens = appendParens + 1;
            }
            // When the limit would be reached, the appended text is taken back, the buffer is
            // flushed, and the pattern is appended again to an empty buffer. A single pattern with
            // 90 or more '(' appended to an empty buffer is kept there on its own.
            if ( preAppendLength > 0 && mBufferParens + appendParens >= REGEXP_PAREN_MAX )
            {
                mBuffer.setLength( preAppendLength );
                dumpBufferToList();
                appendPattern( pattern, isPrefix, include_void );
            }
            else
                mBufferParens += appendParens;
        }

        protected abstract void appendPrefixPattern( String pattern,
                                                     TokenizedPrefixMap map,
                                                     Object value );

        private void appendElements( PatternList patternList )
        {
            // Pending regexps must take lower priorities than the copied elements.
            dumpBufferToList();

            for ( Iterator i = patternList.mAllElements.iterator(); 
                  i.hasNext(); )
            {
                Object obj = i.next();

                if ( obj instanceof RegexpElement )
                {
                    RegexpElement re = (RegexpElement)obj;
                    RegexpElement newRe = 
                        new RegexpElement( re.mIncluded, 
                                           mPriority ++, 
                                           re.mRegexp );
                    // Copies are also added to mAllElementsList, so a list built from this one
                    // sees the elements copied here.
                    mRegexpList.add( newRe );
                    mAllElementsList.add( newRe );
                }
                else
                {
                    LiteralElement le = (LiteralElement)obj;
                    LiteralElement newLe =
                        new LiteralElement( le.mIncluded, 
                                            mPriority ++,
                                            le.mLiteral );
                    // Copied literals go into the prefix map and into mAllElementsList.
                    appendPrefixPattern( le.mLiteral, mLiteralMap, newLe );
                    mAllElementsList.add( newLe );
                }
            }
        }

        private void dumpBufferToList()
        {
            if ( mBuffer.length() > 0 )
            {
                CAT.debug( "Dumping buffer of length: " + mBuffer.length());
                RegexpElement element = 
                    new RegexpElement( mIsIncluded, 
                                       mPriority ++, 
                                       mBuffer.toString() );
                mRegexpList.add(element);
                mAllElementsList.add( element );
                mBuffer.setLength(0);
                // The paren count follows the buffer, so it resets together with the buffer.
                mBufferParens = 0;
            }
        }
        
        private ArrayList mRegexpList;
        private TokenizedPrefixMap mLiteralMap;
        private ArrayList mAllElementsList;
        private StringBuffer mBuffer;
        private boolean mIsIncluded;
        private int mPriority;
        private int mBufferParens;
    }
    
    private static final LogCategory CAT = LogCategory.getInstance(PatternList.class);

    /**
     * Helper chars.
     */
    private static final char INCLUDE_CHAR = '+';
    private static final char EXCLUDE_CHAR = '-';
    private static final char REGEXP_CHAR = '/';

    /**
     * The default token character for the string pattern matching.
     * This matches the delimiter in a package name ala Java.
     */
    private static final char DEFAULT_LITERAL_DELIMITER_CHAR = '.';

    /**
     * Limits for a single combined regexp: its length and the
     * number of parentheses it may contain.
     */
    private static final int REGEXP_MAX = 8191;
    /**
     * Counts '(' characters only, including escaped ones and non-capturing groups.
     */
    private static final int REGEXP_PAREN_MAX = 90;
}
