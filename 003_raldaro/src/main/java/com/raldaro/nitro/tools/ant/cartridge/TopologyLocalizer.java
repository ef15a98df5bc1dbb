/*
 * Generates default display names and descriptions for a topology document. Every type element
 * yields type.<name>.name and .description keys, and every property element beneath it yields
 * type.<name>.property.<prop>.name and .description keys. Each name and description pair gets the
 * same prettified text. makePretty rewrites a name in one pass over a StringBuilder, inserting
 * spaces at word boundaries through endWord and fixing each finished word through checkForAcronym.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TopologyLocalizer extends AbstractXmlLocalizer {

    public TopologyLocalizer() throws ParserConfigurationException{
        super();
    }
    
    @Override
    protected Properties generate(final Document doc) {
        
        XPathExpression typeExpr = compile("//type");
        // Relative to each type node, so property elements at any depth under that type are
        // listed.
        XPathExpression propertyExpr = compile(".//property");
        NodeList types = evaluate(typeExpr, doc);
        Properties properties = new Properties();

        for(int typeIndex=0; typeIndex<types.getLength(); typeIndex++) {
            
            Node typeNode =  types.item(typeIndex);
            String rawTypeName =  extractAttribute(typeNode,"name");
            String prettyTypeName = makePretty(rawTypeName);
            properties.put("type."+rawTypeName+".name", prettyTypeName);
            properties.put("type."+rawTypeName+".description", prettyTypeName);
            
            NodeList typeProperties = evaluate(propertyExpr, typeNode);
            Node propertyNode;
            
            for(int propertyIndex=0; propertyIndex<typeProperties.getLength(); propertyIndex++) {

                propertyNode = typeProperties.item(propertyIndex);
                String rawPropertyName = extractAttribute(propertyNode, "name");
                String prettyPropertyName = makePretty(rawPropertyName);

                properties.put("type."+rawTypeName+".property."+rawPropertyName+".name", prettyPropertyName);
                properties.put("type."+rawTypeName+".property."+rawPropertyName+".description", prettyPropertyName);
            }

        }


        return properties;
    }
    
    /**
     * Returns a 'prettier' name based on the specified textual name with
     * the following transformations applied:
     * -Underscores are replaced with spaces.
     * -Letter/non-letter boundaries are split with a space.
     * -lowercase/UPPERCASE boundaries are split with a space.
     * -UPPERCASETokens is transformed to UPPERCASE Tokens
     * -Known acronyms are upper-cased and some abbreviations are replaced.
     * 
     * The first character is also capitalized.
     * @param sourceName name to make pretty
     * @return the pretty name
     */
    private static String makePretty(String sourceName) {
        // For "maxCPUs", the lower-to-upper step at C inserts a space, giving "max CPUs". The
        // trailing s does not start a new word because of the ch!='s' test. The last word CPUS
        // maps to CPUs through REPLACEMENTS, and capitalizing the first letter gives "Max CPUs".
        StringBuilder buf = new StringBuilder(sourceName);
        
        // state vars
        boolean wasLetter = true;
        boolean wasLowerCase = false;
        int wordStart = 0;
        
        // Index where the current run of capitals began, or -1 while the name starts lowercase and
        // no run has been seen. The fourth branch below uses it to split a run such as HTTPRequest
        // before its last capital.
        int upperCaseStart = -1;
        
        if(buf.length()>0 && !Character.isLowerCase(buf.charAt(0))) {
            upperCaseStart = 0;
        }

        for(int index = 0; index < buf.length(); index++) {
            char ch = buf.charAt(index);
            boolean isLowerCase = Character.isLowerCase(ch);
            boolean isLetter = Character.isLetter(ch);

            if(ch=='_') {
                buf.setCharAt(index, ' ');
                // The underscore itself becomes the separator, so the word ends here without
                // endWord inserting another space.
                checkForAcronym(buf, wordStart, index);
                wordStart = index+1;
            }
            else if(isLetter^wasLetter) {
                // After a space is inserted at index, the next iteration reads the same character
                // again at index+1. By then wasLetter and wasLowerCase already describe that
                // character, so it does not trigger a second split.
                endWord(buf, wordStart, index);
                wordStart = index+1;
            }
            else if(wasLowerCase && !isLowerCase) {
                endWord(buf, wordStart, index);
                wordStart = index+1;
                upperCaseStart = wordStart;
            }
            else if(!wasLowerCase && isLowerCase && upperCaseStart>=0 && upperCaseStart<index-2 && ch!='s') {
                endWord(buf, wordStart, index-1);
                wordStart = index;
                upperCaseStart = wordStart;
            }
            
            wasLowerCase = Character.isLowerCase(ch);
            wasLetter = Character.isLetter(ch);
        }
        
        // end 'word' at end of string
        checkForAcronym(buf, wordStart, buf.length());
        
        // capitalize first letter
        if(buf.length()>0) {
            buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
        }
        
        return buf.toString();
    }
    private static void endWord(StringBuilder buf, int startPos, int endPos) {
        // Skips the insert when a space already sits at the boundary, so a space in the source
        // name is not doubled.
        if(!Character.isWhitespace(buf.charAt(endPos))) {
            buf.insert(endPos, ' ');
        }
        checkForAcronym(buf, startPos, endPos);
        
    }
    
    private static void checkForAcronym(StringBuilder buf, int startPos, int endPos) {
        if(startPos>=endPos) return;
        
        // The match ignores case because the token is upper-cased first with the default locale.
        // Acronym hits are written back in capitals, and REPLACEMENTS is looked up with the same
        // upper-cased key, so desc, Desc and DESC all become Description.
        String token = buf.substring(startPos, endPos).toUpperCase(Locale.getDefault());
        if(ACRONYMS.contains(token)) {
            buf.replace(startPos, endPos, token);
        }
        
        final String replacement = REPLACEMENTS.get(token);
        if(replacement!=null) {
            buf.replace(startPos, endPos, replacement);
        }
    }
        
    
    
    private static final List<String> ACRONYMS = initAcronyms();
    private static List<String> initAcronyms() {
        final List<String> ACRONYMS = Arrays.asList("CPU", "DB", "DCM", "FSM", "HTTP", "HTTPS", "ID",
                "IP", "IO", "JVM", "OS", "OSR", "PID", "UI", "WCF");
        return Collections.unmodifiableList(ACRONYMS);
    }
    
    
    private static final Map<String, String> REPLACEMENTS = initReplacements();
    private static Map<String, String> initReplacements() {
        Map<String, String> REPLACE = new HashMap<String, String>(2);
        REPLACE.put("CPUS", "CPUs");
        REPLACE.put("DESC", "Description");
        
        return Collections.unmodifiableMap(REPLACE);
    }
}
