/*
 * Builds the registry part of the migration dump from the registry and registry lists loaded
 * through Fgl4SysInfo, and diffs that part against a baseline document. transformDcm,
 * transformAgent and transformHost record each DCM name, agent and host name they see in three
 * shared sets, and transformRoot consults those sets to decide which registry groups it writes.
 * The per-DCM, agent and host calls must therefore come before transformRoot, or the sets are
 * empty and no group is written. diff also writes baseline values back into the shared Registry as
 * default values.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.MigrationException;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.HostInfo;
import com.raldaro.nitro.migration.diff.IXmlDiffer;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;
import com.raldaro.nitro.migration.registry.Registry;
import com.raldaro.nitro.migration.registry.RegistryEntry;
import com.raldaro.nitro.migration.registry.RegistryGroup;
import com.raldaro.nitro.migration.registry.RegistryList;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegistryTransformer
    implements GlobalTransformer, AgentTransformer, HostTransformer, DcmTransformer, IXmlDiffer {
    /**
     * Names of DCMs passed to transformDcm; read by dumpRegistryGroup to decide whether a group is
     * written.
     */
    private Set<String> mDcms = new HashSet<String>(4);
    private Set<AgentInstance> mAgentNames = new HashSet<AgentInstance>(4);
    private Set<String> mHosts = new HashSet<String>(4);
    /**
     * Registry and lists are loaded once, in the constructor, and later reused; diff also adds
     * entries to this same Registry.
     */
    private Registry mRegistry;
    private Collection<RegistryList> mLists;

    private Fgl4SysInfo mF4Info;

    /**
     * The registry and list lookups may fail with SQLException, which the constructor passes on.
     */
    public RegistryTransformer(Fgl4SysInfo f4Info) throws SQLException {
        mF4Info = f4Info;
        mRegistry = f4Info.getRegistry();
        mLists = f4Info.getRegistryLists();
    }

    /**
     * The root group itself is never written, only its subgroups (each filtered by
     * dumpRegistryGroup), followed by every list that is not a group list, with each list value in
     * its own value child.
     */
    public Element transformRoot(Element rootElement) throws TransformationException {
        Document doc = rootElement.getOwnerDocument();
        Element registryElement = doc.createElement(ELEMENT_REGISTRY);
        rootElement.appendChild(registryElement);

        RegistryGroup rootGroup = mRegistry.getRootGroup();
        for (RegistryGroup group : rootGroup.getSubGroups()) {
            dumpRegistryGroup(group, registryElement);
        }

        for (RegistryList list : mLists) {
            if (!list.isGroup()) {
                Element element = doc.createElement(ELEMENT_LIST);
                registryElement.appendChild(element);
                element.setAttribute("name", list.getName());
                element.setAttribute("domain", list.getDomain());

                for (String value : list.getValues()) {
                    Element valueElement = doc.createElement(ELEMENT_VALUE);
                    valueElement.setTextContent(value);

                    element.appendChild(valueElement);
                }
            }
        }

        return rootElement;
    }

    /**
     * Returns the number of entries written for this group and all written subgroups, or 0 when
     * the group covers no recorded DCM, host or agent; an uncovered group's subgroups are not
     * visited at all.
     */
    private int dumpRegistryGroup(RegistryGroup group, Element parent) {
        boolean dumpGroup = false;

        // The group is written if it covers any recorded DCM, host or agent; each loop stops at
        // the first match, and a match here also skips the later loops.
        for (String dcm : mDcms) {
            if (dumpGroup) {
                break;
            }
            dumpGroup = group.coversDcm(dcm);
        }

        for (String host : mHosts) {
            if (dumpGroup) {
                break;
            }
            dumpGroup = group.coversHost(host);
        }

        for (AgentInstance agent : mAgentNames) {
            if (dumpGroup) {
                break;
            }
            dumpGroup = group.coversAgent(agent);
        }

        if (!dumpGroup) {
            return 0;
        }

        int totalEntries = 0;

        Document doc = parent.getOwnerDocument();
        Element groupElement = doc.createElement(group.getGroupElementName());
        groupElement.setAttribute("name", group.getName());

        Collection<RegistryEntry> entries = group.getEntries();
        for (RegistryEntry entry : entries) {
            groupElement.appendChild(dumpEntry(doc, entry));
            totalEntries++;
        }

        // The recursion adds the subgroup totals, so a group with 2 direct entries and one written
        // subgroup holding 3 entries gets num-of-entries 5.
        for (RegistryGroup subGroup : group.getSubGroups()) {
            totalEntries += dumpRegistryGroup(subGroup, groupElement);
        }

        groupElement.setAttribute("num-of-entries", String.valueOf(totalEntries));
        // Appended only after its children and count are complete; an uncovered subgroup adds 0
        // and leaves no element.
        parent.appendChild(groupElement);

        return totalEntries;
    }

    /**
     * Each status check overwrites the previous one, so when several flags are set the last true
     * one in this order wins: added, delete, modified, cloned, modified-from-clone (an entry both
     * modified and cloned gets "cloned").
     */
    private Element dumpEntry(Document doc, RegistryEntry entry) {
        Element element = doc.createElement(ELEMENT_ENTRY);
        element.setAttribute("name", entry.getName());
        element.setAttribute("group", entry.getFullContext());
        if (entry.isListValue()) {
            element.setAttribute("is-list", "true");
        }
        if (entry.isAdded()) {
            element.setAttribute("status", "added");
        }
        if (entry.isDeleted()) {
            element.setAttribute("status", "delete");
        }
        if (entry.isModified()) {
            element.setAttribute("status", "modified");
        }
        if (entry.isCloned()) {
            element.setAttribute("status", "cloned");
        }
        if (entry.isModifiedFromClone()) {
            element.setAttribute("status", "modified-from-clone");
        }

        if (entry.getValue() != null) {
            Element valueElement = doc.createElement(ELEMENT_VALUE);
            valueElement.setTextContent(entry.getValue());

            element.appendChild(valueElement);
        }

        // A real default value takes precedence; the cloned default is used only when there is
        // none, and both are written under the same default-value element name.
        if (entry.getDefaultValue() != null) {
            Element defaultValueElement = doc.createElement(ELEMENT_DEFAULT_VALUE);
            defaultValueElement.setTextContent(entry.getDefaultValue());

            element.appendChild(defaultValueElement);
        } else if (entry.getClonedDefaultValue() != null) {
            Element clonedDefaultValueElement = doc.createElement(ELEMENT_DEFAULT_VALUE);
            clonedDefaultValueElement.setTextContent(entry.getClonedDefaultValue());

            element.appendChild(clonedDefaultValueElement);
        }

        return element;
    }

    /**
     * Writes only entries whose full context is exactly "WORLD/" plus the DCM name, so for "Sales"
     * the context "WORLD/Sales" matches but a deeper context below it does not.
     */
    public Element transformDcm(String dcm, Element dcmElement) throws TransformationException {
        Document doc = dcmElement.getOwnerDocument();
        Element registryElement = doc.createElement(ELEMENT_REGISTRY);
        dcmElement.appendChild(registryElement);

        for (RegistryEntry entry : mRegistry.getAllEntries()) {
            if (!entry.getFullContext().equals("WORLD/" + dcm)) {
                continue;
            }

            Element element = doc.createElement(ELEMENT_ENTRY);
            registryElement.appendChild(element);
            element.setAttribute("name", entry.getName());
            element.setAttribute("group", entry.getFullContext());
            if (entry.isListValue()) {
                element.setAttribute("is-list", "true");
            }
            if (entry.getValue() != null) {
                // Unlike dumpEntry, the value here is the entry element's own text rather than a
                // value child.
                element.setTextContent(entry.getValue());
            }
        }

        for (RegistryList list : mLists) {
            if (!list.isGroup() && list.getDomain().equals("WORLD/" + dcm)) {
                Element element = doc.createElement(ELEMENT_LIST);
                registryElement.appendChild(element);
                element.setAttribute("name", list.getName());
                element.setAttribute("domain", list.getDomain());

                for (String value : list.getValues()) {
                    Element valueElement = doc.createElement(ELEMENT_VALUE);
                    valueElement.setTextContent(value);

                    element.appendChild(valueElement);
                }
            }
        }
        // Recorded after writing, so this DCM only influences group selection in a later
        // transformRoot.
        mDcms.add(dcm);
        return dcmElement;
    }

    // ----------------------------------- IXmlDiffer Implementation
    // ----------------------------------------------------------------------

    public Element diffRegVars(Element srcElement, Document baselineDoc)
                    throws MigrationException  {
        // Same comparison as the first half of diff, but without writing baseline values back into
        // the Registry.
        Element parentElem = null;
        try {
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            // Not compare properties of Agent node.
            // instead we just compare Registry values
            XPathExpression commonExpr = xpath.compile(".//" + ELEMENT_REGISTRY);
            // The XPath finds the first registry element below the source node in document order;
            // with none there is nothing to compare and null is returned.
            Element newElem = (Element) commonExpr.evaluate(srcElement, XPathConstants.NODE);
            if (newElem == null) {
                return null;
            }
            Element baseElem = (Element) commonExpr.evaluate(baselineDoc, XPathConstants.NODE);

            Map<String, Set<String>> elemKeyAttrsMap = new HashMap<String, Set<String>>(4);

            // Entry elements are matched between source and baseline by their name attribute.
            elemKeyAttrsMap.put(ELEMENT_ENTRY, new HashSet<String>(Arrays.asList(new String[] {"name"})));

            Element[] diffs = XmlDiffHelper.diff(newElem, baseElem, elemKeyAttrsMap);
            for (int i = 0; i < diffs.length; i++) {
                if (XmlDiffHelper.hasChildren(diffs[i])) {
                    if (parentElem == null) {
                        // Created lazily as a shallow copy of the source node (its attributes, no
                        // children), so null is returned when no diff element has children.
                        parentElem = (Element) srcElement.cloneNode(false);
                        parentElem.setAttribute("diffCategory", ELEMENT_REGISTRY);
                    }
                    parentElem.appendChild(diffs[i]);
                }
            }
        }

        catch (XPathExpressionException e) {
            throw new MigrationException(e);
        }
        return parentElem;
    }

    /**
     * Produces the same registry diff as diffRegVars, then stores every baseline entry's text as
     * that entry's default value in the shared Registry, creating missing entries.
     */
    public Element diff(Element srcElement, Document baselineDoc) throws MigrationException {
        Element parentElem = null;
        try {
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            // Not compare properties of Agent node.
            // instead we just compare Registry values
            XPathExpression commonExpr = xpath.compile(".//" + ELEMENT_REGISTRY);
            Element newElem = (Element) commonExpr.evaluate(srcElement, XPathConstants.NODE);
            if (newElem == null) {
                return null;
            }
            Element baseElem = (Element) commonExpr.evaluate(baselineDoc, XPathConstants.NODE);

            Map<String, Set<String>> elemKeyAttrsMap = new HashMap<String, Set<String>>(4);

            elemKeyAttrsMap.put(ELEMENT_ENTRY, new HashSet<String>(Arrays.asList(new String[] {"name"})));

            Element[] diffs = XmlDiffHelper.diff(newElem, baseElem, elemKeyAttrsMap);
            for (int i = 0; i < diffs.length; i++) {
                if (XmlDiffHelper.hasChildren(diffs[i])) {
                    if (parentElem == null) {
                        parentElem = (Element) srcElement.cloneNode(false);
                        parentElem.setAttribute("diffCategory", ELEMENT_REGISTRY);
                    }
                    parentElem.appendChild(diffs[i]);
                }
            }

            String dcm = null;
            String rootDcm = null;
            // DCM and root DCM are only resolved for a node tagged "Dcm"; for other nodes dcm
            // stays null and no cloned defaults are written.
            if (srcElement.getTagName().equals("Dcm")) {
                dcm = srcElement.getAttribute("name");
                if (dcm != null) {
                    rootDcm = mF4Info.getRootDcm(dcm);
                }
            }
            for (int i = 0; i < baseElem.getChildNodes().getLength(); i++) {
                Node node = baseElem.getChildNodes().item(i);
                if (node instanceof Element) {
                    Element registry = (Element) node;
                    // Each baseline child is looked up by its group and name attributes; a missing
                    // entry is created with a null value and added so that its default can be
                    // stored.
                    RegistryEntry entry = mRegistry.findEntry(registry.getAttribute("group"), registry.getAttribute("name"));
                    if (entry == null) {
                        entry = new RegistryEntry(registry.getAttribute("group"), registry.getAttribute("name"), null);
                        mRegistry.addEntry(entry);
                    }
                    entry.setDefaultValue(registry.getTextContent() != null ? registry.getTextContent() : "");
                    // For a DCM other than the root DCM, an entry belonging to the root DCM gets a
                    // counterpart under this DCM's context (same domain, group, host and agent),
                    // and the baseline value becomes that counterpart's cloned default.
                    if (dcm != null && !dcm.equals(rootDcm) && entry.getDcm().equals(rootDcm)) {
                        String context = RegistryEntry.getFullContext(entry.getDomain(), dcm, entry.getGroup(), entry.getHost(), entry.getAgent());
                        RegistryEntry clonedEntry = mRegistry.findEntry(context, entry.getName());
                        if (clonedEntry == null) {
                            clonedEntry = new RegistryEntry(context, entry.getName(), null);
                            mRegistry.addEntry(clonedEntry);
                        }
                        clonedEntry.setDefaultClonedValue(entry.getDefaultValue());
                    }
                }
            }
        } catch (XPathExpressionException e) {
            throw new MigrationException(e);
        } catch (SQLException e) {
            throw new MigrationException(e);
        }
        return parentElem;
    }

    /**
     * Only records the agent for later group selection in transformRoot; the element is returned
     * unchanged.
     */
    public Element transformAgent(AgentInstance agent, Element agentElement) throws TransformationException {
        mAgentNames.add(agent);
        return agentElement;
    }

    /**
     * Stores the host name, not the HostInfo, since groups are matched by host name.
     */
    public Element transformHost(HostInfo hostInfo, Element hostElement) throws TransformationException {
        mHosts.add(hostInfo.getHostName());
        return hostElement;
    }

    private static final String ELEMENT_REGISTRY = "registry";
    private static final String ELEMENT_ENTRY = "entry";
    private static final String ELEMENT_LIST = "list";
    private static final String ELEMENT_VALUE = "value";
    private static final String ELEMENT_DEFAULT_VALUE = "default-value";
    private static final String ELEMENT_CLONED_DEFAULT_VALUE = "cloned-default-value";
}
