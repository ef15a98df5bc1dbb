package com.raldaro.nitro.migration.diff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Compares a dumped element with the same element of a baseline document and reads the baseline
 * documents (baseDir/rootDcm/fileName).
 * <p>
 * The children of the two elements are matched by tag name and key: the key attributes listed
 * for the tag in the key map, or the tag alone when the tag is listed with no key attributes.
 * A key entry "a=@b=text()" takes the child elements a, each as its attribute b and its text,
 * into the key; entries in function form such as "pullup()" take no part in the key. Children
 * whose tag is not in the map are keyed by all their attributes.
 */
public final class XmlDiffHelper {

    public static final String DIFF_ADDED = "diff-added";
    public static final String DIFF_REMOVED = "diff-removed";
    public static final String DIFF_MODIFIED = "diff-modified";

    private XmlDiffHelper() {
    }

    /**
     * True when the element exists and has child elements.
     */
    public static boolean hasChildren(Element element) {
        if (element == null) {
            return false;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Diffs the children of two elements. Either element may be null, when it has no children to
     * compare.
     *
     * @return the diff-added element (children only in newElem), the diff-removed element
     *         (children only in baseElem) and the diff-modified element (children in both that
     *         differ, as they are in newElem), all made in the document of newElem, or of
     *         baseElem when newElem is null
     */
    public static Element[] diff(Element newElem, Element baseElem, Map<String, Set<String>> elemKeyAttrsMap) {
        Document doc = (newElem != null) ? newElem.getOwnerDocument() : baseElem.getOwnerDocument();
        Element added = doc.createElement(DIFF_ADDED);
        Element removed = doc.createElement(DIFF_REMOVED);
        Element modified = doc.createElement(DIFF_MODIFIED);

        Map<String, Element> newChildren = keyedChildren(newElem, elemKeyAttrsMap);
        Map<String, Element> baseChildren = keyedChildren(baseElem, elemKeyAttrsMap);

        for (Map.Entry<String, Element> entry : newChildren.entrySet()) {
            Element newChild = entry.getValue();
            Element baseChild = baseChildren.get(entry.getKey());
            if (baseChild == null) {
                added.appendChild(doc.importNode(newChild, true));
            } else if (!sameElement(newChild, baseChild)) {
                modified.appendChild(modifiedCopy(doc, newChild, baseChild, elemKeyAttrsMap));
            }
        }
        for (Map.Entry<String, Element> entry : baseChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                removed.appendChild(doc.importNode(entry.getValue(), true));
            }
        }
        return new Element[] {added, removed, modified};
    }

    /**
     * A modified child: when its own children are keyed in the map, a shallow copy holding the
     * nested diffs, otherwise a full copy of the new child.
     */
    private static Element modifiedCopy(Document doc, Element newChild, Element baseChild,
            Map<String, Set<String>> elemKeyAttrsMap) {
        if (!hasKeyedChildren(newChild, elemKeyAttrsMap) && !hasKeyedChildren(baseChild, elemKeyAttrsMap)) {
            return (Element) doc.importNode(newChild, true);
        }
        Element copy = (Element) doc.importNode(newChild, false);
        for (Element nested : diff(newChild, baseChild, elemKeyAttrsMap)) {
            if (hasChildren(nested)) {
                copy.appendChild(nested);
            }
        }
        return copy;
    }

    private static boolean hasKeyedChildren(Element element, Map<String, Set<String>> elemKeyAttrsMap) {
        for (Element child : childElements(element)) {
            if (elemKeyAttrsMap.containsKey(child.getTagName())) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Element> keyedChildren(Element parent, Map<String, Set<String>> elemKeyAttrsMap) {
        Map<String, Element> children = new LinkedHashMap<String, Element>();
        for (Element child : childElements(parent)) {
            String key = keyOf(child, elemKeyAttrsMap);
            // a repeated key keeps each element apart by its position among the equal keys
            String unique = key;
            for (int n = 2; children.containsKey(unique); n++) {
                unique = key + "#" + n;
            }
            children.put(unique, child);
        }
        return children;
    }

    private static String keyOf(Element element, Map<String, Set<String>> elemKeyAttrsMap) {
        StringBuilder key = new StringBuilder(element.getTagName());
        Set<String> keyAttrs = elemKeyAttrsMap.get(element.getTagName());
        if (keyAttrs == null) {
            key.append(attributesOf(element));
            return key.toString();
        }
        List<String> sortedAttrs = new ArrayList<String>(keyAttrs);
        Collections.sort(sortedAttrs);
        for (String keyAttr : sortedAttrs) {
            if (keyAttr.endsWith("()") && keyAttr.indexOf('=') < 0) {
                continue;
            }
            String[] childKey = keyAttr.split("=@|=");
            if (childKey.length == 3 && "text()".equals(childKey[2])) {
                List<String> parts = new ArrayList<String>();
                for (Element child : childElements(element)) {
                    if (child.getTagName().equals(childKey[0])) {
                        parts.add(child.getAttribute(childKey[1]) + "=" + child.getTextContent().trim());
                    }
                }
                Collections.sort(parts);
                key.append('|').append(childKey[0]).append(parts);
            } else {
                key.append('|').append(keyAttr).append('=').append(element.getAttribute(keyAttr));
            }
        }
        return key.toString();
    }

    private static Map<String, String> attributesOf(Element element) {
        Map<String, String> attributes = new java.util.TreeMap<String, String>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr attr = (Attr) map.item(i);
            attributes.put(attr.getName(), attr.getValue());
        }
        return attributes;
    }

    private static List<Element> childElements(Element parent) {
        List<Element> children = new ArrayList<Element>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    children.add((Element) nodes.item(i));
                }
            }
        }
        return children;
    }

    /**
     * Same tag, attributes, text (trimmed) and child elements in the same order.
     */
    private static boolean sameElement(Element a, Element b) {
        if (!a.getTagName().equals(b.getTagName()) || !attributesOf(a).equals(attributesOf(b))) {
            return false;
        }
        List<Element> aChildren = childElements(a);
        List<Element> bChildren = childElements(b);
        if (aChildren.isEmpty() && bChildren.isEmpty()) {
            return a.getTextContent().trim().equals(b.getTextContent().trim());
        }
        if (aChildren.size() != bChildren.size()) {
            return false;
        }
        for (int i = 0; i < aChildren.size(); i++) {
            if (!sameElement(aChildren.get(i), bChildren.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static File baselineFile(File baseDir, String rootDcm, String fileName) {
        return new File(new File(baseDir, rootDcm), fileName);
    }

    /**
     * True when the baseline directory holds the file for the root DCM; false for a null root DCM.
     */
    public static boolean baselineDocExists(File baseDir, String rootDcm, String fileName) {
        return rootDcm != null && baselineFile(baseDir, rootDcm, fileName).isFile();
    }

    /**
     * Reads the baseline file of the root DCM.
     *
     * @throws FileNotFoundException when there is no baseline file
     */
    public static Document getBaselineDoc(File baseDir, String rootDcm, String fileName)
            throws IOException, ParserConfigurationException, SAXException {
        if (!baselineDocExists(baseDir, rootDcm, fileName)) {
            throw new FileNotFoundException("No baseline " + fileName + " for DCM " + rootDcm + " in " + baseDir);
        }
        return getBaselineDoc(baselineFile(baseDir, rootDcm, fileName));
    }

    /**
     * Reads a baseline file.
     */
    public static Document getBaselineDoc(File baseline) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(baseline);
    }
}
