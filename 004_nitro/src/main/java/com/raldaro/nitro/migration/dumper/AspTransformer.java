/*
 * Writes ASP data read over a JDBC connection into an "asps" child element and compares such
 * elements against a baseline document. Agent elements get the primary ASP only, and DCM elements
 * get their secondary ASPs followed by the primary. Both transform methods reuse the first
 * existing "asps" descendant or create one, so repeated calls add to one container. The diff entry
 * point picks DCM or agent mode from the element name. diffAsps then collects diff results that
 * have children under a shallow copy of the source element tagged with diffCategory "asps".
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.MigrationException;
import com.raldaro.nitro.migration.asp.PrimaryAspInfo;
import com.raldaro.nitro.migration.asp.SecondaryAspInfo;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.diff.IXmlDiffer;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * transform primary and secondary ASPs into XML elements.
 */
public class AspTransformer implements AgentTransformer, DcmTransformer, IXmlDiffer {
	private Connection mConn;
	private static final String ELEMENT_ASPS = "asps";
	/**
	 * Forwarded to both PrimaryAspInfo.getPrimaryAsp calls.
	 */
	private boolean mMaskPwd;
	
	/**
	 * construct an instance
	 * @param conn the connection to Foglight database
	 */
	public AspTransformer(Connection conn, boolean maskPwd) {
		mConn = conn;
		mMaskPwd = maskPwd;
	}

	@Override
	public Element transformAgent(AgentInstance agent, Element agentElement) throws TransformationException {
		Document doc = agentElement.getOwnerDocument();
		Element aspsElement = null;
		// getElementsByTagName searches all descendants, not only direct children, so a nested
		// "asps" element would also be reused.
		NodeList nodes = agentElement.getElementsByTagName(ELEMENT_ASPS);
		if (nodes.getLength() == 0) {
			aspsElement = doc.createElement(ELEMENT_ASPS);
			agentElement.appendChild(aspsElement);
		} else {
			aspsElement = (Element) nodes.item(0);
		}
		try {
			PrimaryAspInfo primaryAspInfo = PrimaryAspInfo.getPrimaryAsp(mConn, agent, mMaskPwd);
			primaryAspInfo.toXml(doc, aspsElement);
		} catch (SQLException e) {
			throw new TransformationException(e);
		}
		return agentElement;
	}

	@Override
	public Element transformDcm(String dcm, Element dcmElement) throws TransformationException {
		Document doc = dcmElement.getOwnerDocument();
		Element aspsElement = null;
		NodeList nodes = dcmElement.getElementsByTagName(ELEMENT_ASPS);
		if (nodes.getLength() == 0) {
			aspsElement = doc.createElement(ELEMENT_ASPS);
			dcmElement.appendChild(aspsElement);
		} else {
			aspsElement = (Element) nodes.item(0);
		}
		try {
			PrimaryAspInfo primaryAspInfo = PrimaryAspInfo.getPrimaryAsp(mConn, dcm, mMaskPwd);
			// A DCM with no primary ASP returns here, so an "asps" element created above stays
			// attached but empty.
			if (primaryAspInfo == null) {
				return dcmElement;
			}
			// Secondary ASPs are looked up relative to the primary just read, so the primary must
			// be fetched first.
			List<SecondaryAspInfo> secondaryAsps = SecondaryAspInfo.getSecondaryAsps2(mConn, dcm, primaryAspInfo, false);
			
			for (SecondaryAspInfo secondaryAsp : secondaryAsps) {
				secondaryAsp.toXML(doc, aspsElement);
			}
			
			primaryAspInfo.toXml(doc, aspsElement);
		} catch (SQLException e) {
			throw new TransformationException(e);
		}
		return dcmElement;
	}

	public Element diffAsps(Element srcElement, Document baselineDoc, boolean diffDcm) throws MigrationException{
		try{
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xpath = xpf.newXPath();
			// Relative to an element, ".//asps" finds its first "asps" descendant; on the baseline
			// document it finds the first one anywhere in the document.
			XPathExpression commonExpr = xpath.compile(".//asps");
			Element newElem = (Element)commonExpr.evaluate(srcElement, XPathConstants.NODE);
			Element baseElem = (Element)commonExpr.evaluate(baselineDoc, XPathConstants.NODE);
			Element parentElem = null;
			// Maps element names to the key attributes XmlDiffHelper uses to pair elements;
			// valuelist and attributes get an empty key set, and the row keys are passed as they
			// stand.
			Map<String, Set<String>> elemKeyAttrsMap = new HashMap<String, Set<String>>(4);
			Set<String> emptyStrSet = Collections.<String>emptySet();
			elemKeyAttrsMap.put("valuelist", emptyStrSet);
			elemKeyAttrsMap.put("attributes", emptyStrSet);
			elemKeyAttrsMap.put("asp", new HashSet<String>(Arrays.asList("knownName")));
			elemKeyAttrsMap.put("field", new HashSet<String>(Arrays.asList("name")));
			elemKeyAttrsMap.put("row", new HashSet<String>(Arrays.asList("pullup()", "value=@name=text()")));
			Element[] diffs = XmlDiffHelper.diff(newElem, baseElem, elemKeyAttrsMap);
			// parentElem is only created once a diff result has children, so results without
			// children never produce a wrapper.
			for(int i=0; i<diffs.length; i++){
				if(XmlDiffHelper.hasChildren(diffs[i])){
					if(parentElem==null){
						// cloneNode(false) copies the element and its attributes but no children,
						// so the wrapper carries the source's identifying attributes without its
						// content.
						parentElem = (Element)srcElement.cloneNode(false);
						parentElem.setAttribute("diffCategory", "asps");
					}
					parentElem.appendChild(diffs[i]);
				}
			}
			
			if (!diffDcm && XmlDiffHelper.hasChildren(parentElem)) {
				// The relative path matches direct children of parentElem, and only the first
				// diff-removed child is dropped.
				XPathExpression diffAddedExpr = xpath.compile("diff-removed");
				Element agentAspDiffElem = (Element)diffAddedExpr.evaluate(parentElem, XPathConstants.NODE);
				if (agentAspDiffElem != null) { //discard DCM ASPs
					agentAspDiffElem.getParentNode().removeChild(agentAspDiffElem);
				}
			}
			
			//remove empty diff-modified
			if (XmlDiffHelper.hasChildren(parentElem)) {
				// Only the first direct diff-modified child is checked, and it is dropped only
				// when it has no child nodes at all, text included.
				XPathExpression diffModifiedExpr = xpath.compile("diff-modified");
				Element diffModElem = (Element)diffModifiedExpr.evaluate(parentElem, XPathConstants.NODE);
				if (diffModElem != null && !diffModElem.hasChildNodes()) {
					parentElem.removeChild(diffModElem);
				}
			}

			return parentElem;
		}catch(XPathExpressionException e){
			throw new MigrationException(e);
		}
	}

	@Override
	public Element diff(Element srcElement, Document baselineDoc) throws MigrationException {
		boolean diffDcm = true;
		// Only an element named exactly "Dcm" takes DCM mode; any other name, such as an agent
		// element, takes the path that drops diff-removed.
		if (srcElement.getNodeName().equals("Dcm")) {
			diffDcm = true;
		} else {
			diffDcm = false;
		}

		return diffAsps(srcElement, baselineDoc, diffDcm);
	}	
}
