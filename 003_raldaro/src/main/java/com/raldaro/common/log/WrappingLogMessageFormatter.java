package com.raldaro.common.log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;

/**
 * The class <code>WrappingLogMessageFormatter</code> is a
 * <code>LogMessageFormat</code> implementation that has the ability to wrap 
 * specified text using the desired number of columns. It has the ability to wrap 
 * long words as well as long lines of text.
 */
public class WrappingLogMessageFormatter extends DefaultLogMessageFormatter {
    /**
     * Contains the desired number of columns.
     */
    private int mColumns = 80;
    
    /**
     * Contains the flag that determines whether wrapped lines will be
     * indented.
     */
    private boolean mIndentWrappedLines = true;
    
    /**
     * Creates a <code>WrappingLogMessageFormatter</code> with the default
     * settings.
     */
    public WrappingLogMessageFormatter() {
        super();
    }
    
    /**
     * Creates a <code>WrappingLogMessageFormatter</code> with the settings
     * specified.
     * 
     * @param columns             the desired number of columns to which the log 
     *                            message will be wrapped.
     * @param indentWrappedLines  if true, wrapped lines will be indented using 2 
     *                            spaces.
     * @param suppressImplDetails if true, the implementation details will not be 
     *                            logged.
     */
    public WrappingLogMessageFormatter(int columns, boolean indentWrappedLines, 
                                       boolean suppressImplDetails) {
        super(suppressImplDetails);
        
        mColumns = columns;
        mIndentWrappedLines = indentWrappedLines;
    }

    /**
     * Returns the desired number of columns for log message wrapping.
     * 
     * @return the desired number of columns for log message wrapping.
     */
    public int getColumns() {
        return mColumns;
    }

    /**
     * Sets the desired number of columns for log message wrapping.
     * 
     * @param columns the desired number of columns.
     */
    public void setColumns(int columns) {
        this.mColumns = columns;
    }

    /**
     * Returns true if all wrapped lines will be indented, false otherwise. Note
     * that tabs are counted as up to 8 columns.
     * 
     * @return true if all wrapped lines will be indented, false otherwise.
     */
    public boolean isIndentWrappedLines() {
        return mIndentWrappedLines;
    }

    /**
     * Sets the flag that determines whether all wrapped lines will be indented.
     * Note that tabs are counted as up to 8 columns.
     * 
     * @param indentWrappedLines if true, all wrapped lines will be indented.
     */
    public void setIndentWrappedLines(boolean indentWrappedLines) {
        this.mIndentWrappedLines = indentWrappedLines;
    }

    /**
     * @see LogMessageFormatter#format(LogMessage, Writer)
     */
    @Override
    public void format(LogMessage msg, Writer out) throws IOException {
        StringWriter sw = new StringWriter();
        super.format(msg, sw);
        out.write(wordWrap(sw.toString()));
    }
    
    /**
     * Wraps the specified text if it is greater than the number of columns 
     * specified.
     * 
     * @param  logMessage the text to be wrapped.
     * @return the wrapped text.
     */
    private String wordWrap(String logMessage) {
        // The capacity is only a sizing guess; wrapping adds a separator plus optional two-space
        // indent per break, so output may exceed it and the buffer grows as needed.
        StringBuffer sb = new StringBuffer(logMessage.length() * 2);
        // Delimiters are returned as tokens, so spaces, tabs and newlines each arrive as
        // single-character words and keep their original spacing in the output.
        StringTokenizer st = new StringTokenizer(logMessage, " \t\n\r", true);
        
        int col = 0;
        String word;
        int wordLength;
        
        while (st.hasMoreTokens()) {
            word = st.nextToken();
            wordLength = word.length();
            
            if ("\t".equals(word)) {
                // A tab advances to the next multiple of 8, so at column 13 it counts as 3 columns
                // and at column 16 it counts as a full 8.
                wordLength = 8 - col % 8;
                
                // A tab that would reach or pass the limit is dropped and replaced by a line
                // break, so no tab ever starts a wrapped line.
                if (col + wordLength >= mColumns) {
                    sb.append(LINE_SEPARATOR);
                    
                    if (mIndentWrappedLines) {
                        sb.append("  ");
                        col = 2;
                    } else {
                        col = 0;
                    }
                    
                } else {
                    sb.append('\t');
                    col += wordLength;
                }
            } else if ("\n".equals(word)) {
                // A bare newline resets the column without appending LINE_SEPARATOR; a carriage
                // return goes through appendWord as a one-column word and does not reset the
                // column.
                sb.append('\n');
                col = 0;
            } else {
                // Spaces, carriage returns and ordinary words all go through appendWord, which
                // also decides whether a space at the limit is dropped.
                col = appendWord(word, wordLength, col, sb);
            }
        }
		
        return sb.toString();
    }
    
    /**
     * Appends the specified word to the string buffer, checking it in the
     * process to determine whether it can fit on the line without wrapping,
     * and if not, wrapping.
     * 
     * @param  word       the word to be appended
     * @param  wordLength the number of characters in the word
     * @param  col        the current column
     * @param  sb         the string buffer to which the word will be appended
     * @return the resulting column
     */
    private int appendWord(String word, int wordLength, int col, 
    					   StringBuffer sb) {

        /* Adding the word to this line will cause the limit to be exceeded.  
         * Either find a place to break it or wrap it to the next line.
         */
        if (col + wordLength > mColumns) {
            // Check to see if it has periods/dots in it and break accordingly.
            int dotIndex = word.indexOf('.');
            
            // Dot splitting applies only when the first dot is neither the first nor the last
            // character, so ".x" or "x." fall through to chopping; each piece keeps its trailing
            // dot.
            if ((dotIndex > 0) && (dotIndex < word.length() - 1)) {
                String subWord;
                int start = 0;
                
                for (int i = dotIndex; i < word.length(); i++) {
                    if (word.charAt(i) == '.') {
                        subWord = word.substring(start, i + 1);
                        // Each dot-terminated piece may itself wrap; a piece longer than the
                        // remaining room and without an inner dot is then chopped below.
                        col = appendWord(subWord, subWord.length(), col, sb);
                        start = i + 1;
                    }
                }

                subWord = word.substring(start);

                if (subWord.length() > 0) {
                    // The tail after the last dot is empty when the word ends with a dot, and is
                    // skipped to avoid a zero-length append.
                    col = appendWord(subWord, subWord.length(), col, sb);
                }

                return col;
            }
 
            // No dots present; if enough room is left, chop off a chunk, then wrap.
            if (mColumns - col > mColumns / 10) {
                if ( wordLength - (mColumns - col) > mColumns / 10) {
                    // Only one chunk is cut; the remainder goes to the next line whole, even if it
                    // is still longer than the line.
                    sb.append(word.substring(0, mColumns - col));
                    word = word.substring(mColumns - col);
                    wordLength = word.length();
                }
            }
            
            sb.append(LINE_SEPARATOR);

            if (mIndentWrappedLines) {
                sb.append("  ");
                col = 2;
            } else {
                col = 0;
            }

            // A space or tab that triggered the wrap is dropped so the wrapped line does not begin
            // with blank padding after the indent.
            if (" ".equals(word) || "\t".equals(word)) {
                return col;
            }
        }

        sb.append(word);
        col += wordLength;
        return col;
    }
}
