/*
 * Parses an XML stream into a DOM, lets a subclass turn that document into localization
 * properties, lays optional override properties over them and stores the result. The parser is
 * built once per instance with external DTD loading and external entity expansion turned off.
 * Subclasses share one XPath object through compile and evaluate, and read attribute values with
 * extractAttribute.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class AbstractXmlLocalizer {

    private final DocumentBuilder mDocBuilder;
    private final XPath mXPath;

    public AbstractXmlLocalizer() throws ParserConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setValidating(false);
        // If the parser does not recognize one of these feature URIs, setFeature throws
        // ParserConfigurationException, and the constructor passes it on.
        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // do not resolve external entities
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        mDocBuilder = docFactory.newDocumentBuilder();

        XPathFactory xpathFactory = XPathFactory.newInstance();
        mXPath = xpathFactory.newXPath();
    }

    /**
     * Reads XML from <code>source</code> and writes a localization properties
     * file to <code>dest</code>. Entries loaded from <code>overrides</code>, if given,
     * replace the generated ones.
     * @param source XML input
     * @param overrides properties input, may be null
     * @param dest properties output
     * @throws IOException if reading or writing fails
     * @throws SAXException if the XML cannot be parsed
     */
    public void localize(InputStream source, InputStream overrides, OutputStream dest)
            throws IOException, SAXException
    {
        // A malformed document throws SAXException here, before generate runs or anything is
        // written to dest.
        Document doc = mDocBuilder.parse(source);

        Properties out = generate(doc);
        if(overrides!=null) {
            Properties ov = new Properties();
            ov.load(overrides);
            // Overrides are applied after generation, so the override value wins for a key present
            // in both, and override keys that the generator never produced are added as well.
            out.putAll(ov);
        }

        // With a null comment, store writes only its timestamp comment line before the entries,
        // and it leaves dest open.
        out.store(dest, null);
    }


    protected abstract Properties generate(final Document doc);

    /**
     * A null expression and a syntax error both surface as the unchecked IllegalArgumentException,
     * so subclasses can call this without a try block.
     */
    protected XPathExpression compile(String expression) throws IllegalArgumentException {
        if (expression == null) throw new IllegalArgumentException("expression is null");
        try {
            return mXPath.compile(expression);
        }
        catch (XPathExpressionException exc) {
            // should never happen
            throw new IllegalArgumentException(exc);
        }
    }

    protected NodeList evaluate(XPathExpression expression, Object object) {
        try {
            // Asking for NODESET makes the result a NodeList. The context object is a Document for
            // absolute paths or a Node for relative ones such as .//property.
            return (NodeList)expression.evaluate(object, XPathConstants.NODESET);
        }
        catch (XPathExpressionException exc) {
            throw new AssertionError(exc);
        }
    }

    protected static String extractAttribute(Node node, String attributeName) {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(attributeName);
        // Stays null when the node has no such attribute, and callers treat null as the absent
        // case.
        String attributeText = null;
        if (attribute != null) {
            attributeText = attribute.getTextContent();
        }

        return attributeText;
    }

}
