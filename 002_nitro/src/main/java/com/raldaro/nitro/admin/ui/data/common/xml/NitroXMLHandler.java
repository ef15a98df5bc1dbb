/*
 * Collects SAX warnings, errors and fatal errors while a document is parsed, and points every
 * external entity at one local DTD file. After parsing, it renders the XML source as HTML: each
 * line is numbered and escaped, lines with problems are shown in red with their messages, and
 * problems without a line number are listed at the top. Parse with this handler first, then
 * render. isSuccess and isWarning read the same collected lists, which only grow because nothing
 * here clears them.
 */
package com.raldaro.nitro.admin.ui.data.common.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class NitroXMLHandler extends DefaultHandler {
	
	/**
	 * The first three lists are filled by the parser callbacks. unlinederrors is filled by
	 * rendering (problems whose line number is not positive) and by addGeneralError.
	 */
	private ArrayList<SAXParseException> fatalerrors = new ArrayList<SAXParseException>();
	private ArrayList<SAXParseException> errors = new ArrayList<SAXParseException>();
	private ArrayList<SAXParseException> warnings = new ArrayList<SAXParseException>();
	private ArrayList<String> unlinederrors = new ArrayList<String>();
    
    private File dtdFile;
    
    /**
     * A line that starts with this prefix is treated as already annotated, so later problems on
     * that line are appended inside the same span.
     */
    private static final String errorColorBegin = "<span style=\"color:red;\">";
    private static final String errorColorEnd = "</span>";
    private static final String newLineReplacementTag = "<br/>";
	
	public NitroXMLHandler( File dFile )
	{
		dtdFile = dFile;
	}
	
	public String addLineNumbersOnly( String originalXML, String wordLine ) {
        StringBuilder returnString = new StringBuilder();
        
        for ( String line : addLineNumbers(originalXML, wordLine) ) {
            returnString.append( line + newLineReplacementTag );
        }
        return returnString.toString();
	
	}

    /**
     * Enumerate the lines of a stream.
     * @param originalXML The XML document as a stream
     * @return the numbered and escaped lines
     */
    private ArrayList<String> addLineNumbers( InputStream originalXML, String wordLine ) throws IOException 
    {
        // The reader decodes with the platform default charset. readLine strips line terminators
        // but keeps empty lines, so each number matches the physical line that the parser reports.
        BufferedReader reader = new BufferedReader( new InputStreamReader(originalXML) );
        ArrayList<String> lines = new ArrayList<String>();

        // The stream is read to its end here, and this method does not close it.
        for ( String readLine = reader.readLine(); readLine != null; readLine = reader.readLine() )
            addLineNumberAndEscapeTags(readLine, lines, wordLine);
        
        return lines;
    }

    @Deprecated
    private ArrayList<String> addLineNumbers( String originalXML, String wordLine )
    {
        StringTokenizer tkns = new StringTokenizer( originalXML, "\n" );
        ArrayList<String> lines = new ArrayList<String>();
        
        while( tkns.hasMoreElements() ) {
            addLineNumberAndEscapeTags( tkns.nextToken(), lines, wordLine );
        }
        
        return lines;
    }
    
    /**
     * Appends the next number to the lineToAdd and adds it to the passed List.
     * Also escapes < and > characters
     * @param lineToAdd
     * @param toThisLineList
     */
    private void addLineNumberAndEscapeTags( String lineToAdd, List<String> toThisLineList, String wordLine ) {
        // These asserts run only when assertions are enabled with -ea.
        assert toThisLineList != null;
        assert lineToAdd != null;
        // Number is list size plus one, so numbering starts at 1 only when the list passed in
        // starts empty. Example: third line read becomes "Line 3: &lt;a&gt;" when wordLine is
        // "Line".
        toThisLineList.add( wordLine + " " + (toThisLineList.size() + 1) + ": " +  
                            lineToAdd.replaceAll("<", "&lt;").replaceAll(">", "&gt;") );
    }
    
    /**
     * Add error to each line which has error, for line based error, otherwise general errors are listed in the beginning
     */
    public String addLineNumbersAndErrors( InputStream originalXML, String wordLine, 
     								String wordFatalErrorAtLine, String wordFatalError, 
     								String wordErrorAtLine, String wordError, 
     								String wordWarningAtLine, String wordWarning, 
     								String wordColumn ) throws IOException {
    	
    	ArrayList<String> lines = addLineNumbers( originalXML, wordLine );
    	
    	return addLineNumbersAndErrors( lines, wordLine, 
    									wordFatalErrorAtLine, wordFatalError, 
										wordErrorAtLine, wordError, 
										wordWarningAtLine, wordWarning, 
										wordColumn );
    	
    }
    private String addLineNumbersAndErrors( List<String> lines, String wordLine, 
											String wordFatalErrorAtLine, String wordFatalError, 
											String wordErrorAtLine, String wordError, 
											String wordWarningAtLine, String wordWarning, 
											String wordColumn ) 
    { 
    	// Index 0, 1 and 2 mean fatal error, error and warning in both arrays. The if-chain below
    	// must pick the lists in the same order.
    	String[] wordWithLine = {wordFatalErrorAtLine, wordErrorAtLine, wordWarningAtLine};
    	String[] wordWithoutLine = {wordFatalError, wordError, wordWarning};
    	
    	
    	for( int i = 0; i < wordWithLine.length; i++ ) {
	    	
	    	ArrayList<SAXParseException> msgHolder = fatalerrors;
	    	if( i == 1 ) {
	    		msgHolder = errors;
	    	} else if ( i == 2 ) {
	    		msgHolder = warnings;
	    	}	    	
	    	
        	for( SAXParseException e : msgHolder ) {
        		// A problem with an unknown line number (not positive) goes to the general list. A
        		// line number past the end of lines makes get throw IndexOutOfBoundsException.
        		if( e.getLineNumber() > 0 ) {
        	    	String cLine = lines.get( e.getLineNumber() - 1 );
        	    	String eMsg = wordWithLine[i] + " " + e.getLineNumber() + 
        	    	 				" " + wordColumn + " " + e.getColumnNumber() + 
        	    	 				" " + getErrorContent(String.valueOf( e ));
        	    	
        	    	if (!cLine.startsWith(errorColorBegin)) {
        	    		cLine = errorColorBegin + cLine + " ==> " + eMsg + errorColorEnd;
        	    	} else {
        	    		int endTagBegin = cLine.indexOf(errorColorEnd);
        	    		cLine = cLine.substring( 0, endTagBegin ) + ", " + eMsg + errorColorEnd;
        	    	}
        	    	
        	    	lines.set(e.getLineNumber() - 1, cLine);        			
        		} else {
        			unlinederrors.add( wordWithoutLine[i] + " : " + getErrorContent(String.valueOf( e )) );
        		}
        	}
    	}
        
        StringBuilder returnString = new StringBuilder();
        
        // General problems come before all numbered lines, each in its own red span.
        if ( unlinederrors.size() > 0 ) {
        	for ( String err : unlinederrors ) {
                returnString.append( errorColorBegin + err + errorColorEnd + 
                								newLineReplacementTag );        		
        	}
        }
        
        for ( String line : lines ) {
            returnString.append( line + newLineReplacementTag );
        }
        return returnString.toString();
    }
    
    /**
     * Returns the text after the first colon, which removes the leading part of the exception's
     * toString. A string without a colon is returned whole.
     */
    private String getErrorContent( String sString ) {
    	int ind = sString.indexOf( ":" );
    	if( ind == -1 ) {
    		return sString;
    	}
    	return sString.substring( ind + 1 );
    }
    
    public void addGeneralError( String wordWithoutLine, String errorMsg ) {
    	unlinederrors.add( wordWithoutLine + " : " + errorMsg );
    }
    
    public boolean isWarning() {
    	if ( warnings.size() == 0 ) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Warnings do not affect the result; errors, fatal errors and general messages each make it
     * false.
     */
    public boolean isSuccess() {
    	if ( errors.size() == 0 ) {
    		if ( fatalerrors.size() == 0 ) {
    			if ( unlinederrors.size() == 0 ) {
    				return true;
    			}    			
    		}
    	}
    	return false;
    }
    
    /**
     * Ignores publicId and systemId, so every entity resolves to the same DTD file. A new stream
     * is opened on each call.
     */
    public InputSource resolveEntity( String publicId, String systemId ) throws IOException 
    {
          return new InputSource(new FileInputStream(dtdFile));
    }

    /**
     * Recording the problem instead of throwing means this handler never aborts the parse itself.
     */
    public void warning( SAXParseException e ) throws SAXException 
    {
		warnings.add( e );
    }
    
    public void error( SAXParseException e ) throws SAXException 
    {
		errors.add( e );
    }
    
    public void fatalError( SAXParseException e ) throws SAXException 
    {
		fatalerrors.add( e );
    }
    
}
