/*
 * Loads topology type definitions from XML files or strings into the topology service, and writes
 * the current types back out in the same XML shape. A load parses the document once, with DTD
 * references pointed at a local DTD. It then makes five passes over the type elements: create
 * types, set supertypes, add properties, annotate annotation types, then annotate every type. All
 * new and edited types are kept in one name-keyed map, committed through endUpdate, and any
 * instance elements are merged as data afterwards. A failing load pass is retried after a resync,
 * for at most three attempts. Within this class mTopology is assigned only by loadTypes(service,
 * date), so the other entry points rely on that call having run first. The public
 * loadTypes(String), loadTypesFromXML, deploy and undeploy methods pass through an interceptor
 * chain before reaching their $aop bodies.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.nitro.util.ServerHome;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.JoinPointInfo;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>Responsible for loading Topology Types into the system from XML files.  These files have the following
 * structure:</p>
 * <pre>
 *   &lt;!DOCTYPE types SYSTEM "../dtd/topology-types.dtd"&gt;
 *   &lt;types&gt;
 *      &lt;!-- A type --&gt;
 *      &lt;type name="Document" extends="NamedObject" instance-class="com.raldaro.nitro.model.topology.types.Document"&gt;
 *
 *         &lt;!-- The Description annotation --&gt;
 *         &lt;annotation name="Description" value="A document in the system"/&gt;
 *
 *         &lt;!-- A property defined on this Type --&gt;
 *         &lt;property name="owner" type="Team" is-many="false" is-containment="false"&gt;
 *
 *            &lt;!-- The Description annotation --&gt;
 *            &lt;annotation name="Description" value="Owner of this document"/&gt;
 *         &lt;/property&gt;
 *
 *      &lt;/type&gt;
 *
 *      &lt;!-- A type that is an Annotation --&gt;
 *      &lt;type name="Annotation" extends="NamedObject" instance-class="com.foo.Annotation"&gt;
 *
 *         &lt;!-- Annotation that specifies this annotation can be applied to more than one value --&gt;
 *         &lt;annotation name="Multivalued"/&gt;
 *      &lt;/type&gt;
 *  &lt;/types&gt;
 * </pre>
 */
public class TopologyLoader extends AbstractNitrogenService implements TopologyLoaderMBean, Advised {
    /**
     * Logging category; most calls pass a message key such as "loadingTypes" plus parameters
     * rather than literal text.
     */
    private static final LogCategory CAT = LogCategory.getInstance(TopologyLoader.class);

    /**
     * Element names of the types XML; getChildElements matches them against DOM local names, so a
     * namespace prefix on an element would not stop a match.
     */
    private static final String ELEM_TYPE = "type";
    private static final String ELEM_PROP = "property";
    private static final String ELEM_ANNOTATION = "annotation";
    private static final String ELEM_VALUE = "value";
    private static final String ELEM_INSTANCE = "instance";
    private static final String ELEM_PROP_VAL = "property-value";
    /**
     * Attribute names; they are read through getAttribute, which folds a missing attribute and an
     * empty one into null.
     */
    private static final String ATTR_NAME = "name";
    private static final String ATTR_EXTENDS = "extends";
    private static final String ATTR_INSTANCE = "instance-class";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_IS_MANY = "is-many";
    private static final String ATTR_IS_CONTAINMENT = "is-containment";
    private static final String ATTR_IS_IDENTITY = "is-identity";
    private static final String ATTR_DEFAULT = "default";
    private static final String ATTR_UNIT_NAME = "unit-name";
    private static final String ATTR_VALUE = "value";

    /**
     * Any external entity whose system ID ends with this suffix is answered with DTD_FILE,
     * whatever directory the DOCTYPE names.
     */
    private static final String DTD_FILE_NAME_SUFFIX = ".dtd";

    /**
     * Assigned in the static initializer to topology-types.dtd under the server home's dtd
     * directory; parseXml opens it each time a document asks for a DTD.
     */
    private static final File DTD_FILE;


    /**
     * Identifies the cartridge for core product types.
     */
    public static final String CARTRIDGE_CORE = "Core";
    /**
     * Keyword placed first in the Keywords annotation when a load has no cartridge; configureType
     * uses null instead of this text for the type's cartridge name in the same case.
     */
    private static final String CARTRIDGE_NONE = "No Cartridge";

    // The number of times to try to load types before giving up.
    private static final int MAX_LOAD_ATTEMPTS = 3;

    // The number of milliseconds to wait before retrying an operation to
    // load types.
    private static final long RETRY_DELAY = 1000 * 15;

    protected ObjectName mTopologyCache;
    /**
     * File names handed to deploy one by one, in array order, by loadTypes(service, date).
     */
    protected String[] mTypesFileName;
    /**
     * Topology service through which every lookup, edit, commit, conversion and data merge in this
     * class goes.
     */
    protected TopologyServiceMBean mTopology;

    public TopologyLoader() {
    }

    /**
     * Returns the file from which topology types are loaded.
     */
    public String[] getTypesFiles() {
        // Returns the stored array itself, so changes made by a caller are seen by the next load.
        return mTypesFileName;
    }

    /**
     * Specifies the file from which core topology types will be loaded.
     *
     * @param fileName the name of the file containing the core topology types.
     */
    public void setTypesFiles(final String[] fileName) {
        // Keeps the caller's array reference; it is read only when loadTypes(service, date) runs.
        mTypesFileName = fileName;
    }

    /**
     * Loads types defined in the configured types files as part of the core cartridge.
     */
    public Collection<TopologyType> loadTypes(final TopologyServiceMBean topologyService, final Timestamp effectiveDate) {
        // Must be stored before deploy runs, because every later step, including saveTypes and
        // diagnosticSnapshot, reaches the service through this field.
        mTopology = topologyService;

        CAT.log("loadingTypes");
        // Every file listed here is loaded under one cartridge named "Core" with the product
        // version, so configureType stamps that name and version on the types each file defines,
        // and the Keywords annotation gets "Core" as its first entry.
        final Cartridge coreCartridge = new Cartridge(new Identity(CARTRIDGE_CORE, ServerVersion.getProductVersion()));
        final ArrayList<TopologyType> types = new ArrayList<TopologyType>();
        // Each file goes through the intercepted deploy method. Later files see the types
        // committed by earlier ones, because each load takes a fresh snapshot of the service.
        for (final String typesFile : mTypesFileName) {
            types.addAll(deploy(coreCartridge, null, typesFile));
        }
        CAT.log("typesLoaded");
        return types;
    }

    /**
     * Writes types to fileName as XML. An empty cartridgeName means all types; any other name
     * limits the output to types of that cartridge and strips that name from their keywords.
     */
    public void saveTypes(String fileName, String cartridgeName) throws Exception {
        final File typesFile = new File(fileName);
        OutputStream os = new BufferedOutputStream(new FileOutputStream(typesFile));
        PrintStream ps = new PrintStream(os);
        // The empty string becomes null, which writeTopology treats as no filter.
        writeTopology(ps, ("".equals(cartridgeName)) ? null : cartridgeName);
        // Flushes the buffered stream before closing so the final "</types>" reaches the file.
        ps.flush();
        ps.close();
    }

    /**
     * Wraps one type block per name in getTypeNames inside a <types> root, following that set's
     * iteration order. Passing null writes every type.
     */
    private void writeTopology(PrintStream os, String cartridgeName) {
        Set types = mTopology.getTypeNames();
        os.println("<types>");
        Iterator iter = types.iterator();
        while (iter.hasNext()) {
            String typeName = (String) iter.next();
            TopologyType type = mTopology.getType(typeName);
            // With a filter, a type whose cartridge name differs, including one with no cartridge,
            // is left out.
            if (cartridgeName != null && !cartridgeName.equals(type.getCartridgeName())) {
                continue;
            }

            writeTypeInfo(os, type, cartridgeName);
        }
        os.println("</types>");
    }

    /**
     * Prints one type as a <type> element with single-quoted attributes, for example "<type
     * name='Document' extends='NamedObject' instance-class='...'>", followed by its annotations
     * and properties and a blank line.
     */
    private void writeTypeInfo(PrintStream pw, TopologyType type, String cartridgeName) {
        pw.print("    <type ");
        pw.print("name='");
        pw.print(type.getName());
        pw.print("'");

        TopologyType superType = (TopologyType) type.getSuperType();
        if (superType != null) {
            pw.print(" extends='");
            pw.print(superType.getName());
            pw.print("'");
        }

        // Uses only the instance class set on this type itself, not one inherited from a
        // supertype, so a type that relies on its parent's class gets no instance-class attribute.
        String instanceClassName = TopologyTypeImpl.getTypeImpl(type).getInstanceClassName();
        if (instanceClassName != null) {
            pw.print(" instance-class='");
            pw.print(instanceClassName);
            pw.print("'");
        }

        pw.println('>');

        Iterator iter = type.getAnnotations().iterator();
        while (iter.hasNext()) {
            TopologyType annotation = (TopologyType) iter.next();
            Object annotVal = type.getAnnotationValue(annotation);
            // Remove the cartridge info from the keywords annotation value.
            if (cartridgeName != null && "Keywords".equals(annotation.getName())) {
                // configureTypeAnnotations stores the cartridge name as the first keyword. With
                // cartridge "Core" and keywords ["Core","doc","file"], the output reads
                // value='doc,file', and a reload under "Core" prepends it again.
                List<String> keywords = (List) annotVal;
                if (keywords.size() > 0 && cartridgeName.equals(keywords.get(0))) {
                    keywords.remove(0);
                }
                // If the cartridge name was the only keyword, no Keywords annotation is written;
                // on reload configureTypeAnnotations adds it back from the loading cartridge.
                if (keywords.isEmpty()) {
                    continue;
                }
            }

            // Type-level annotations are indented eight spaces, one level inside the <type>
            // element.
            writeAnnotation(pw, annotation, annotVal, "        ");
        }

        // Each property from getContainedProperties is written as its own <property> element after
        // the annotations.
        Iterator iter1 = type.getContainedProperties().iterator();
        while (iter1.hasNext()) {
            TopologyProperty prop = (TopologyProperty) iter1.next();
            writePropertyInfo(pw, prop);
        }

        pw.println("    </type>");
        pw.println();
    }

    /**
     * Writes one <annotation> element in one of three shapes. A null value gives a bare
     * self-closing tag. A plain value, or a list of plain values, goes into a value attribute,
     * with list items joined by commas. If any value is complex, each value gets its own <value>
     * child element instead.
     */
    private void writeAnnotation(PrintStream pw, TopologyType annotation, Object value, String indent) {
        pw.print(indent);
        pw.print("<annotation ");
        pw.print("name='");
        pw.print(annotation.getName());
        pw.print("'");
        if (value == null) {
            pw.println("/>");
        } else {
            if (value instanceof List) {
                // One complex item switches the whole list to child elements, because
                // getAnnotationValue splits a value attribute on commas. For example, ["a,b","c"]
                // written as value='a,b,c' would read back as three items, but as two <value>
                // elements it reads back as two.
                boolean complexValues = false;
                List<String> vals = new ArrayList<String>(((List) value).size());
                Iterator iter = ((List) value).iterator();
                while (iter.hasNext()) {
                    String val = (String) iter.next();
                    // Items are cast to String, converted with the service's convertToString for
                    // this annotation type, then XML-escaped. The complexity test looks at the raw
                    // item.
                    vals.add(StringEscapeUtils.escapeXml(mTopology.convertToString(annotation, val)));
                    if (isComplexValue(val)) {
                        complexValues = true;
                    }
                }
                if (complexValues) {
                    // Closes the start tag so the <value> children follow on new lines.
                    pw.println(">");
                } else {
                    pw.print(" value='");
                }
                for (int i = 0; i < vals.size(); ++i) {
                    String val = vals.get(i);
                    if (complexValues) {
                        pw.print(indent);
                        // Each value sits on its own line between <value> and </value>, one indent
                        // level deeper than the annotation.
                        pw.println("    <value>");
                        pw.print(indent);
                        pw.println("        ");
                        pw.println(val);
                        pw.print(indent);
                        pw.println("    </value>");
                    } else {
                        // A comma goes before every item except the first, so ["a","b"] prints as
                        // value='a,b'.
                        if (i > 0) {
                            pw.print(",");
                        }
                        pw.print(val);
                    }
                }
                if (complexValues) {
                    pw.print(indent);
                    pw.print("</annotation>");
                } else {
                    pw.println("'/>");
                }
            } else {
                // A single value is converted and escaped the same way, and the complexity test
                // then runs on the escaped text.
                String strVal = StringEscapeUtils.escapeXml(mTopology.convertToString(annotation, value));
                if (isComplexValue(strVal)) {
                    pw.println(">");
                    pw.print(indent);
                    pw.println("    <value>");
                    pw.print(indent);
                    pw.println("        ");
                    pw.println(strVal);
                    pw.print(indent);
                    pw.println("    </value>");
                    pw.print(indent);
                    pw.println("</annotation>");
                } else {
                    pw.print(" value='");
                    pw.print(strVal);
                    pw.println("'/>");
                }
            }
        }
    }

    /**
     * A value counts as complex when it contains a newline, an apostrophe or a comma, any of which
     * would break a single-quoted or comma-separated value attribute. For example, "x" is simple,
     * "a,b" is complex, and null is never complex.
     */
    private boolean isComplexValue(String value) {
        if (value == null) {
            return false;
        }
        return value.indexOf('\n') != -1 || value.indexOf('\'') != -1 || value.indexOf(',') != -1;
    }

    /**
     * Prints one <property> element. is-many and is-containment are always written; is-identity is
     * written only when true; unit-name and default are written only when non-null. Example:
     * "<property name='owner' type='Team' is-many='false' is-containment='false'/>".
     */
    private void writePropertyInfo(PrintStream pw, TopologyProperty prop) {
        pw.print("        <property ");
        pw.print("name='");
        pw.print(prop.getName());
        pw.print("'");

        // The property's type is written by name only; reading it back resolves that name through
        // getType.
        TopologyType propType = prop.getTopologyType();
        pw.print(" type='");
        pw.print(propType.getName());
        pw.print("'");
        pw.print(" is-many='");
        pw.print(prop.isMany());
        pw.print("'");
        pw.print(" is-containment='");
        pw.print(prop.isContainment());
        pw.print("'");
        if (prop.isIdentity()) {
            pw.print(" is-identity='");
            pw.print(prop.isIdentity());
            pw.print("'");
        }

        if (prop.getUnitName() != null) {
            pw.print(" unit-name='");
            pw.print(prop.getUnitName());
            pw.print("'");
        }

        if (prop.getDefaultValueLiteral() != null) {
            pw.print(" default='");
            pw.print(prop.getDefaultValueLiteral());
            pw.print("'");
        }

        // A property with no annotations becomes a self-closing element. Otherwise its annotations
        // are nested twelve spaces deep and a closing tag follows.
        if (prop.getAnnotations().isEmpty()) {
            pw.println("/>");
        } else {
            pw.println(">");

            Iterator iter = prop.getAnnotations().iterator();
            while (iter.hasNext()) {
                TopologyType annotation = (TopologyType) iter.next();

                writeAnnotation(pw, annotation, prop.getAnnotationValue(annotation), "            ");
            }

            pw.println("        </property>");
        }
    }

    /**
     * Body of the intercepted loadTypes(String). It runs outside any transaction and loads with no
     * cartridge and no component, so the types it defines lose any cartridge name and get "No
     * Cartridge" as their first keyword.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Collection<TopologyType> com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$loadTypes$aop(final String configFile) {
        return loadTypes(null, null, configFile);
    }

    /**
     * Resolves the name with getFile. A missing file is logged and yields an empty list rather
     * than an error. Otherwise the file is handed to the parser by system ID, so the parser opens
     * it itself.
     */
    private Collection<TopologyType> loadTypes(final Cartridge cartridge, final Component component, final String configFile) {
        final File file = getFile(configFile);
        if (!file.exists()) {
            CAT.log("fileNotFound", configFile);
            return Collections.emptyList();
        }

        CAT.debug("Loading types from " + file.getAbsolutePath());
        // Using a file: URI as system ID lets relative references in the document resolve against
        // the file's own directory.
        return loadTypes(cartridge, component, new InputSource(getSystemID(file)));
    }

    /**
     * Returns a file for the specified name.  If there is no such file, then the name is resolved
     * relative to the server's data directory.
     */
    private File getFile(String configFile) {
        configFile = configFile.trim();

        File file = new File(configFile);
        if (!file.exists()) {
            final File baseDir = new File(System.getProperty("jboss.server.data.dir"));
            file = new File(baseDir, configFile);
        }

        return file;
    }

    /**
     * Builds a file: URI from the absolute path and turns backslashes into slashes on platforms
     * whose separator is a backslash. For example, C:\data\types.xml becomes
     * file:C:/data/types.xml.
     */
    private String getSystemID(final File file) {
        String uri = "file:" + file.getAbsolutePath();
        if (File.separatorChar == '\\') {
            uri = uri.replace('\\', '/');
        }
        return uri;
    }

    /**
     * Body of the intercepted loadTypesFromXML. It loads from an XML string with no cartridge and
     * no component.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Collection<TopologyType> com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$loadTypesFromXML$aop(final String xml) {
        // getBytes uses the platform default charset, and the parser decodes those bytes according
        // to the XML declaration or its default.
        InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes()));
        // The system ID points at config/topology-types.xml under the server home, so relative
        // references in the string resolve as if it were that file. DTD references are still
        // served by the entity resolver.
        source.setSystemId(getSystemID(ServerHome.getFile("config/topology-types.xml")));
        return loadTypes(null, null, source);
    }

    /**
     * Parses once, then runs the five-pass load inside a retry loop. Parse errors are thrown
     * before the loop and are never retried. Only RuntimeExceptions from the load passes cause a
     * retry.
     */
    private Collection<TopologyType> loadTypes(final Cartridge cartridge, final Component component, final InputSource xml) {
        final Document doc = parseXml(xml);

        Collection<TopologyType> types = null;
        int numAttempts = 0;
        RuntimeException lastException = null;
        while (true) {
            try {
                // Only retries resync, so the first attempt runs against the service's current
                // types.
                if (numAttempts > 0) {
                    // A previous attempt failed, resync with the DB before retrying.
                    mTopology.resyncTypes();
                }

                // On success types becomes non-null and control falls through to the check below
                // without sleeping.
                types = loadTypes(cartridge, component, doc.getDocumentElement());
            } catch (RuntimeException e) {
                // The failure is logged and kept so the final error can carry the most recent
                // cause.
                CAT.ignoreException("Error loading types: " + e + ".  Resyncing with database before retry...", e);
                lastException = e;

                numAttempts++;
                try {
                    // The program waits 15000 ms after each failure, including the third. Three
                    // failures therefore cost about 45 seconds before the final exception.
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ie) {
                    CAT.ignoreException("Retry delay interrupted: " + ie, ie);
                }

                // With MAX_LOAD_ATTEMPTS at 3, failures one and two loop back (numAttempts 1 and
                // 2). The third sets numAttempts to 3 and falls through with types still null.
                if (numAttempts < MAX_LOAD_ATTEMPTS) {
                    continue;
                }
            }

            // Reached either after a success or after the last failed attempt. A null here can
            // only mean every attempt failed.
            if (types == null) {
                CAT.log("loadTypesFailed", lastException);
                throw new RuntimeException("Failed to load topology types.", lastException);
            }

            // Instances are created only after the types are committed, because createShell looks
            // each type up by name through the service.
            createInstances(doc.getDocumentElement());
            return types;
        }
    }

    /**
     * Parses the specified XML file and returns the resulting DOM document.  DTD references
     * are resolved to the local topology types DTD.
     */
    protected Document parseXml(final InputSource xml) {
        final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes DOM local names non-null for elements, and getChildElements
        // matches on local names.
        docBuilderFactory.setNamespaceAware(true);

        final DocumentBuilder parser;
        try {
            parser = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // A parser setup failure is logged as unexpected and rethrown wrapped.
            CAT.errorUnexpected(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        // This will collect all parsing errors and be used to determine if the
        // document is valid or not.
        final List<SAXParseException> exceptions = new ArrayList<SAXParseException>();
        // No callback throws, so the parser keeps going after each problem. Every message is
        // logged with its position, and the whole list is checked once parsing ends.
        parser.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) throws SAXException {
                CAT.log("parser-warning", getLogParams(e), e);
                exceptions.add(e);
            }

            public void error(SAXParseException e) throws SAXException {
                CAT.log("parser-error", getLogParams(e), e);
                exceptions.add(e);
            }

            public void fatalError(SAXParseException e) throws SAXException {
                CAT.log("parser-fatal", getLogParams(e), e);
                exceptions.add(e);
            }

            // Log parameters in order: exception text, system ID, line number, column number.
            private Object[] getLogParams(final SAXParseException e) {
                return new Object[] {e.toString(), e.getSystemId(), new Integer(e.getLineNumber()), new Integer(e.getColumnNumber())};
            }
        });
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(final String publicId, final String systemId) throws IOException {
                if (systemId.endsWith(DTD_FILE_NAME_SUFFIX)) {
                    // Opens the local DTD file for the parser, whatever DTD path the document
                    // declares.
                    return new InputSource(new FileInputStream(DTD_FILE));
                }
                // Other external entities are not resolved.
                return new InputSource(new StringReader(""));
            }
        });

        try {
            // The error handler fills the exceptions list during this call.
            Document doc = parser.parse(xml);

            // Check for parse errors.
            if (!exceptions.isEmpty()) {
                // Any recorded problem, even a mere warning, rejects the document. The first one
                // becomes the cause.
                throw new RuntimeException("Parse Error", (Throwable) exceptions.get(0));
            }

            return doc;
        } catch (SAXException e) {
            // SAX and I/O failures, such as an unreadable file or DTD, are logged and rethrown
            // unchecked.
            CAT.errorUnexpected(e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            CAT.errorUnexpected(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads a list of types from the specified xml document.  The document must have a root element of 'types'
     * and must be well formed.
     */
    private Collection<TopologyType> loadTypes(final Cartridge cartridge, final Component component, final Element rootElement) {
        // Snapshot of every type in the service before this load, keyed by name. It is used
        // wherever a name isn't among the types of this load.
        Map<String, TopologyType> configuredTypes = getConfiguredTypes();
        // Holds every new or editable type touched in this load, keyed by name, with at most one
        // entry per name. Insertion order is kept, so endUpdate receives types in first-touch
        // order.
        Map<String, TopologyType> types = new LinkedHashMap<String, TopologyType>(4);

        // Create types first with no properties.
        List typeElements = getChildElements(rootElement, ELEM_TYPE);
        // Pass one: each type element either creates a type, opens an existing type for edit, or
        // changes nothing.
        for (Iterator iter = typeElements.iterator(); iter.hasNext();) {
            Element typeElement = (Element) iter.next();

            // A null result means the existing type needs no change here; later passes add it to
            // the map only if they must edit it.
            TopologyType type = createType(configuredTypes, typeElement);
            if (type != null) {
                types.put(type.getName(), type);
            }
        }

        // Set supertypes
        for (Iterator iter = typeElements.iterator(); iter.hasNext();) {
            Element typeElement = (Element) iter.next();

            // After pass one every type element's name is in types or configuredTypes, which
            // setSuperType relies on.
            setSuperType(configuredTypes, types, typeElement);
        }

        // Create properties
        for (Iterator iter = typeElements.iterator(); iter.hasNext();) {
            Element typeElement = (Element) iter.next();

            // Pass three adds or replaces properties and sets cartridge name and version.
            configureType(configuredTypes, types, typeElement, cartridge);
        }

        // Configure annotation types first since we may need them in the annotations defined
        // below.
        for (Iterator iter = typeElements.iterator(); iter.hasNext();) {
            // Pass four handles types that have Annotation among their supertypes.
            final Element typeElement = (Element) iter.next();
            final String name = typeElement.getAttribute(ATTR_NAME);
            final TopologyType type = types.get(name);
            final boolean isAnnotation = TopologyHelper.hasSuperType(type, "Annotation");
            if (isAnnotation) {
                // Annotation types are handled here and again in pass five; the second time
                // updateAnnotation finds equal values and makes no further edit.
                configureAnnotations(configuredTypes, types, typeElement, cartridge);
            }
        }

        // Create annotations
        for (Iterator iter = typeElements.iterator(); iter.hasNext();) {
            Element typeElement = (Element) iter.next();
            // Pass five applies type and property annotations for every type element.
            configureAnnotations(configuredTypes, types, typeElement, cartridge);
        }

        // End the update
        if (Debug.DEBUG) {
            CAT.debug("Updating types: " + types);
        }

        // Commits the new and edited types in one call, and the service's returned collection
        // becomes the load's result.
        return mTopology.endUpdate(types.values());
    }

    /**
     * Fetches each type by name, so the map reflects the service at the moment the load pass
     * starts, including any resync before a retry.
     */
    private Map<String, TopologyType> getConfiguredTypes() {
        Map<String, TopologyType> configuredTypes = new HashMap<String, TopologyType>(4);

        final Set<String> typeNames = mTopology.getTypeNames();
        for (String typeName : typeNames) {
            configuredTypes.put(typeName, mTopology.getType(typeName));
        }

        return configuredTypes;
    }

    /**
     * Returns the 'children' of the specified node.
     *
     * @param node the parent node.
     * @return a <code>List</code> of {@link Element}s.
     */
    private List<Element> getChildElements(final Element node, final String localName) {
        NodeList children = node.getChildNodes();
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (localName.equals(child.getLocalName())) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    /**
     * Unlike getChildElements, this searches all descendants and matches the qualified tag name,
     * so instance elements are found at any depth.
     */
    private List<Element> getInstanceElements(final Element node) {
        NodeList instances = node.getElementsByTagName(ELEM_INSTANCE);
        List<Element> elements = new ArrayList<Element>(instances.getLength());
        for (int i = 0; i < instances.getLength(); i++) {
            elements.add((Element) instances.item(i));
        }

        return elements;
    }

    /**
     * Creates or updates the a type from the given xml element.  If the type doesn't exist, it will be created.
     * If the type already exists and no changes have been made to it since the XML was generated, then null will
     * be returned, otherwise an instance of <code>EditableTopologyType</code> will be returned.
     */
    private TopologyType createType(final Map<String, TopologyType> configuredTypes, final Element typeElement) {
        final String name = typeElement.getAttribute(ATTR_NAME);
        final String instanceClass = getAttribute(typeElement, ATTR_INSTANCE);

        TopologyType type;
        if (configuredTypes.containsKey(name)) {
            // If this type already exists, and the only operation that is being
            // requested is to change the instance class, then just update that
            // meta data.
            type = configuredTypes.get(name);
            // Property, supertype and annotation changes are not tested here; later passes open an
            // edit when they need one.
            if (instanceClass != null && !instanceClass.equals(type.getInstanceClass().getName())) {
                type = mTopology.beginUpdate(type);
            } else {
                return null;
            }
        } else {
            type = mTopology.createType(name);
            type.setEffectiveStartDate(TopologyType.BEGINNING_OF_TIME);
            type.setEffectiveEndDate(TopologyType.END_OF_TIME);
        }

        if (Debug.DEBUG) {
            CAT.debug("Creating type " + name + "...");
        }

        // A new type without instance-class keeps no class name here. configureType later fills
        // one in from its supertypes.
        if (instanceClass != null) {
            type.setInstanceClassName(instanceClass);
        }

        return type;
    }

    /**
     * Sets the supertype of the specified type, if it has changed.
     */
    private void setSuperType(final Map<String, TopologyType> configuredTypes, final Map<String, TopologyType> types, final Element typeElement) {
        final String name = typeElement.getAttribute(ATTR_NAME);
        final String parentTypeName = typeElement.getAttribute(ATTR_EXTENDS);
        if (parentTypeName.length() == 0) {
            return;
        }

        // First, check to see if it has already
        // been created, otherwise try to retrieve
        // it from the cache.
        TopologyType type = types.get(name);
        // A type not opened in pass one exists only in the snapshot. If its supertype already has
        // the requested name, nothing changes; otherwise it is opened for edit.
        if (type == null) {
            type = configuredTypes.get(name);
            final TopologyType superType = (TopologyType) type.getSuperType();
            if (superType != null && superType.getName().equals(parentTypeName)) {
                return;
            }
            type = getEditableType(types, type);
        }

        //
        // Check for the super type.  It may already exist in the topology,
        // or it may have been added as part of this load operation.
        //
        TopologyType parentType = getType(configuredTypes, types, parentTypeName);
        // The parent may be defined anywhere in the same file or already exist in the service. A
        // parent found in neither place aborts the load attempt.
        if (parentType == null) {
            CAT.log("superTypeNotFound", new Object[] {parentTypeName, name});
            throw new RuntimeException("Type not found: " + parentTypeName);
        }

        type.setSuperType(parentType);
    }

    /**
     * Given a type name, returns the type object that it represents.  The type
     * may be returned from the cache, or may be found in the collection of types
     * that are being added.  This is used for determining whether or not certain
     * types exist, in which case we need to take into account the types that are
     * currently being added.
     *
     * @param configuredTypes the collection of types that existed before the load operation.
     * @param types           the collection of types which are being updated or added as part of this load.
     * @param typeName        the name of the type being requested
     * @return an instance of <code>TopologyType</code>
     */
    private TopologyType getType(final Map<String, TopologyType> configuredTypes, final Map<String, TopologyType> types, final String typeName) {
        TopologyType type = types.get(typeName);
        if (type == null) {
            type = configuredTypes.get(typeName);
        }

        return type;
    }

    /**
     * Configures the type properties
     */
    private void configureType(final Map<String, TopologyType> configuredTypes, final Map<String, TopologyType> types, final Element typeElement, final Cartridge cartridge) {
        final String name = typeElement.getAttribute(ATTR_NAME);
        TopologyType type = types.get(name);

        if (type != null) {
            // A type open in this load gets an explicit instance class name, taken from itself or
            // the nearest supertype that has one.
            type.setInstanceClassName(getInstanceClassName(type));
        } else {
            type = configuredTypes.get(name);
        }

        // Only an element with extends or instance-class claims ownership. An element with neither
        // only adds properties or annotations to an existing type and keeps its cartridge.
        if (getAttribute(typeElement, ATTR_EXTENDS) != null || getAttribute(typeElement, ATTR_INSTANCE) != null) {
            final String cartridgeName = (cartridge != null) ? cartridge.getIdentity().getName() : null;
            // Null-safe comparison of owner names. Example: a type owned by "Core" that is
            // redefined through loadTypesFromXML has its cartridge name cleared and a
            // "redefiningType" message logged.
            if ((cartridgeName == null && type.getCartridgeName() != null) || (cartridgeName != null && !cartridgeName.equals(type.getCartridgeName()))) {
                if (type.getCartridgeName() != null) {
                    CAT.log("redefiningType", new Object[] {type.getName(), type.getCartridgeName(), cartridgeName});
                }
                type = getEditableType(types, type);
                type.setCartridgeName(cartridgeName);
            }
            final String cartridgeVersion = (cartridge != null) ? cartridge.getIdentity().getVersion() : null;
            // The version is compared the same null-safe way and is updated without logging.
            if ((cartridgeVersion == null && type.getCartridgeVersion() != null) || (cartridgeVersion != null && !cartridgeVersion.equals(type.getCartridgeVersion()))) {
                type = getEditableType(types, type);
                type.setCartridgeVersion(cartridgeVersion);
            }
        }

        // Configure properties
        Map<String, TopologyProperty> containedPropsByName = new HashMap<String, TopologyProperty>(4);
        // Starts as the type in hand and is swapped for its editable copy on the first change.
        // getEditableType returns that same copy for later properties.
        TopologyType containingType = type;
        // The existing properties are captured before any edits, so comparisons always use the
        // definitions the type had before this pass.
        for (TopologyProperty prop : containingType.getContainedProperties()) {
            containedPropsByName.put(prop.getName(), prop);
        }
        List properties = getChildElements(typeElement, ELEM_PROP);
        for (Iterator iter = properties.iterator(); iter.hasNext();) {
            Element propElement = (Element) iter.next();

            String propName = getAttribute(propElement, ATTR_NAME);
            String typeName = getAttribute(propElement, ATTR_TYPE);
            // Boolean.valueOf yields true only for "true" in any case. A missing flag, or a value
            // such as "yes", counts as false.
            boolean isMany = Boolean.valueOf(getAttribute(propElement, ATTR_IS_MANY)).booleanValue();
            boolean isContainment = Boolean.valueOf(getAttribute(propElement, ATTR_IS_CONTAINMENT)).booleanValue();
            boolean isIdentity = Boolean.valueOf(getAttribute(propElement, ATTR_IS_IDENTITY)).booleanValue();
            String defaultVal = getAttribute(propElement, ATTR_DEFAULT);
            String unitName = getAttribute(propElement, ATTR_UNIT_NAME);

            // An unknown unit aborts the whole load attempt rather than skipping the property.
            if (unitName != null && !TopologyHelper.isValidUnitName(unitName)) {
                CAT.log("unknownUnit", new Object[] {unitName, name, propName});
                throw new IllegalArgumentException("Unrecognized unit name: '" + unitName + "', type: " + name + ", property: " + propName);
            }

            // If the property already exists with the same definition there's nothing
            // to do; otherwise the existing property is replaced.
            TopologyType propType = getType(configuredTypes, types, typeName);
            // The property's type must exist in this load or in the service; if it doesn't, the
            // load attempt fails.
            if (propType == null) {
                CAT.log("typeNotFound", new Object[] {typeName, propElement.getAttribute(ATTR_NAME)});
                throw new RuntimeException("Type not found: " + typeName);
            }

            boolean addProperty = true;
            TopologyProperty prop = containedPropsByName.get(propName);
            if (prop == null) {
                // Property doesn't exist, let's create it.
                containingType = getEditableType(types, containingType);
            } else {
                // A property is replaced when its type name, any flag, or its default literal
                // (compared null-safely) differs, or when a unit is given that differs. A missing
                // unit-name never counts as a change. Example: existing unit "ms" with no
                // unit-name keeps the property; unit-name "s" replaces it.
                if (!prop.getType().getName().equals(typeName) ||
                        prop.isMany() ^ isMany ||
                        prop.isContainment() ^ isContainment ||
                        prop.isIdentity() ^ isIdentity ||
                        ((prop.getDefaultValueLiteral() != null)
                                ? !prop.getDefaultValueLiteral().equals(defaultVal)
                                : defaultVal != null) ||
                        !(unitName == null || unitName.equals(prop.getUnitName()))) {
                    containingType = getEditableType(types, containingType);

                    // The old definition is removed from the editable copy before the new one is
                    // added under the same name.
                    containingType.removeProperty(propName);

                    // Keep the existing unit name if none was specified.
                    if (unitName == null) {
                        unitName = prop.getUnitName();
                    }
                } else {
                    // Identical definitions leave the type untouched, so a reload of an unchanged
                    // file opens no edits here.
                    addProperty = false;
                }
            }
            if (addProperty) {
                // Adds the property with the values parsed above; in the replace case the unit may
                // be the one carried over from the removed property.
                prop = containingType.addProperty(propName, null, propType, isMany, isContainment, isIdentity, defaultVal, unitName);
            }
        }
    }

    /**
     * Uses the edited copy of the type if this load has one, otherwise the snapshot. Type
     * annotations are applied first, then property annotations. getEditableType looks up by name,
     * so even a stale reference still edits the single copy for that name.
     */
    private void configureAnnotations(final Map<String, TopologyType> configuredTypes, Map<String, TopologyType> types, final Element typeElement, final Cartridge cartridge) {
        final String name = typeElement.getAttribute(ATTR_NAME);
        final TopologyType type = types.get(name) != null ? types.get(name) : configuredTypes.get(name);

        // Configure type annotations
        configureTypeAnnotations(configuredTypes, types, type, typeElement, cartridge);

        // Configure property annotations
        Map<String, TopologyProperty> propsByName = new HashMap<String, TopologyProperty>(4);
        // Properties are indexed by name so each <property> element can find the matching property
        // on the type.
        for (TopologyProperty prop : type.getContainedProperties()) {
            propsByName.put(prop.getName(), prop);
        }

        final List<Element> properties = getChildElements(typeElement, ELEM_PROP);
        for (Element propertyElem : properties) {
            final String propName = getAttribute(propertyElem, ATTR_NAME);
            final TopologyProperty prop = propsByName.get(propName);

            configurePropertyAnnotations(configuredTypes, types, type, propertyElem, prop);
        }
    }

    /**
     * Applies each <annotation> child to the type. It also keeps the first entry of the Keywords
     * annotation equal to the loading cartridge's name, or "No Cartridge" when there is none.
     */
    private void configureTypeAnnotations(final Map<String, TopologyType> configuredTypes, Map<String, TopologyType> types, TopologyType type, final Element typeElement, final Cartridge cartridge) {
        final String cartridgeName = (cartridge != null) ? cartridge.getIdentity().getName() : CARTRIDGE_NONE;

        boolean keywordsProcessed = false;
        final List<Element> annotations = getChildElements(typeElement, ELEM_ANNOTATION);
        for (Element annotationElem : annotations) {
            String annotName = getAttribute(annotationElem, ATTR_NAME);
            // An annotation name must resolve to a type in this load or in the service; if it
            // doesn't, the load attempt fails.
            TopologyType annotType = getType(configuredTypes, types, annotName);
            if (annotType == null) {
                CAT.log("typeAnnotationTypeNotFound", new Object[] {annotName, type.getName()});
                throw new RuntimeException("Annotation not found");
            }

            Object annotValue = getAnnotationValue(annotType, annotationElem);

            // Add the cartridge to the keywords annotation value.
            if ("Keywords".equals(annotType.getName())) {
                // The cartridge name is inserted at the front. For example, value='doc,file'
                // loaded by "Core" becomes ["Core","doc","file"], and writeTypeInfo strips that
                // front entry again on save.
                if (annotValue != null) {
                    final List<String> keywords = (List) annotValue;
                    keywords.add(0, cartridgeName);
                } else {
                    final List<String> keywords = new ArrayList<String>(1);
                    keywords.add(cartridgeName);
                    annotValue = keywords;
                }
                // Marks that Keywords came from the element, so the fallback below doesn't rewrite
                // the first entry again.
                keywordsProcessed = true;
            }

            // The result may be a newly opened editable copy, so it replaces the local reference
            // for later annotations.
            type = updateAnnotation(types, type, annotType, annotValue);
        }

        // Annotate the type with the cartridge it originated from if it wasn't explicitly set in the keywords annotation above.
        final TopologyType keywordsType = getType(configuredTypes, types, "Keywords");
        // A type with no Keywords annotation gets one holding only the cartridge name.
        if (!type.getAnnotations().contains(keywordsType)) {
            final List<String> keywords = new ArrayList<String>(1);
            keywords.add(cartridgeName);
            type = updateAnnotation(types, type, keywordsType, keywords);
        }
        // If the type is (re)defined here, the existing keywords need to be
        // updated to reflect the new cartridge name.
        else if (!keywordsProcessed && (getAttribute(typeElement, ATTR_EXTENDS) != null || getAttribute(typeElement, ATTR_INSTANCE) != null)) {
            // Example: keywords ["Core","doc"] on a type redefined by cartridge "X" become
            // ["X","doc"]. An empty list is left as it is.
            final List<String> keywords = (List) type.getAnnotationValue(keywordsType);
            if (keywords.size() > 0) {
                keywords.set(0, cartridgeName);
                type = updateAnnotation(types, type, keywordsType, keywords);
            }
        }
    }

    /**
     * Opens the type for edit only when the annotation is missing or its value differs by equals,
     * with null handled. Callers must keep the returned type, because it may be the editable copy.
     */
    private TopologyType updateAnnotation(final Map<String, TopologyType> types, TopologyType type, final TopologyType annotType, final Object annotValue) {
        Object currVal = type.getAnnotationValue(annotType);
        if (!type.getAnnotations().contains(annotType) || (currVal == null && annotValue != null) || (currVal != null && !currVal.equals(annotValue))) {
            type = getEditableType(types, type);
            type.setAnnotationValue(annotType, annotValue);
        }
        return type;
    }

    /**
     * Returns an annotation value from the provided annotation element.
     */
    private Object getAnnotationValue(final TopologyType annotType, final Element annotationElem) {
        Object annotValue = null;
        String annotValStr = getAttribute(annotationElem, ATTR_VALUE);
        boolean isMultiValued = isMultiValued(annotType);
        if (annotValStr != null) {
            if (isMultiValued) {
                String[] vals = annotValStr.split(",");
                List<Object> valList = new ArrayList<Object>(vals.length);
                for (int i = 0; i < vals.length; i++) {
                    // Each item is converted with its own timestamp of the current time.
                    valList.add(mTopology.convertFromString(annotType, vals[i], new Timestamp(System.currentTimeMillis())));
                }
                annotValue = valList;
            } else {
                annotValue = mTopology.convertFromString(annotType, annotValStr, new Timestamp(System.currentTimeMillis()));
            }
        } else {
            final List<Element> values = getChildElements(annotationElem, ELEM_VALUE);
            if (values.size() > 0) {
                final List<Object> vals = new ArrayList<Object>();
                for (Element value : values) {
                    vals.add(mTopology.convertFromString(annotType, value.getTextContent(), new Timestamp(System.currentTimeMillis())));
                }
                if (isMultiValued) {
                    annotValue = vals;
                } else {
                    // A single-valued annotation with several <value> children silently keeps the
                    // first one.
                    annotValue = vals.get(0);
                }
            }
        }
        return annotValue;
    }

    /**
     * Returns true if the supplied annotation is annotated with a 'Multivalued' annotation.
     *
     * @param annotation The type that represents the annotation being tested.
     * @return true if it is multivalued.
     */
    private boolean isMultiValued(final TopologyType annotation) {
        final Set<? extends TopologyType> annotations = annotation.getAnnotations();
        if (annotations != null) {
            for (TopologyType annot : annotations) {
                if (annot.getName().equals("Multivalued")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each <annotation> child of a property element, resolves the annotation type and converts
     * the value. It then sets the value on the property of the editable copy of the owning type,
     * opening that copy only when the value is new or changed.
     */
    private void configurePropertyAnnotations(final Map<String, TopologyType> configuredTypes, Map<String, TopologyType> types, TopologyType type, final Element propElement, TopologyProperty prop) {
        final List<Element> annotations = getChildElements(propElement, ELEM_ANNOTATION);
        for (Element annotationElem : annotations) {
            String annotName = getAttribute(annotationElem, ATTR_NAME);
            TopologyType annotType = getType(configuredTypes, types, annotName);
            if (annotType == null) {
                CAT.log("propAnnotationTypeNotFound", new Object[] {annotName, ((Type) prop.getContainingType()).getName(), prop.getName()});
                throw new RuntimeException("Annotation not found");
            }

            Object annotValue = getAnnotationValue(annotType, annotationElem);

            // The current value is read through the passed type's property, which may be the
            // snapshot; the comparison decides whether an edit is needed at all.
            final Object currVal = ((TopologyProperty) type.getProperty(prop.getName())).getAnnotationValue(annotType);
            if (!prop.getAnnotations().contains(annotType) || (currVal == null && annotValue != null) || (currVal != null && !currVal.equals(annotValue))) {
                type = getEditableType(types, type);
                // The property is fetched again from the editable copy so the change lands on the
                // copy that endUpdate will commit, not on the snapshot.
                prop = (TopologyProperty) type.getProperty(prop.getName());
                prop.setAnnotationValue(annotType, annotValue);
            }

        }

    }

    /**
     * Returns a references to an <code>EditableTopologyType</code> that corresponds to the specified type.
     * This keeps track of all editable types that have been previously accessed, and returns the appropriate
     * reference if it has been previously accessed.
     *
     * @param types    the cache of editable types that have been previously accessed.
     * @param type     the type for which an editable type should be retrieved.
     * @return an instance of <code>EditableTopologyType</code> for the specified type.
     */
    private TopologyType getEditableType(final Map<String, TopologyType> types, final TopologyType type) {
        TopologyType editableType = types.get(type.getName());
        if (editableType == null) {
            editableType = mTopology.beginUpdate(type);
            types.put(type.getName(), editableType);
        }

        return editableType;
    }

    /**
     * Returns the instance class name of the given type.  This will return the actual value.  If no value
     * was explicitly set, then it will walk up the type hierarchy and return the most derived non-null value.
     */
    private String getInstanceClassName(final TopologyType type) {
        String instanceClassName = TopologyTypeImpl.getTypeImpl(type).getInstanceClassName();
        if (instanceClassName != null) {
            return instanceClassName;
        }

        if (type.getSuperType() != null) {
            return getInstanceClassName((TopologyType) type.getSuperType());
        }

        return null;
    }

    /**
     * Returns the specified attribute from the element, or null if it doesn't exist.
     */
    private String getAttribute(final Element elem, final String attrName) {
        String attrVal = elem.getAttribute(attrName);
        if (attrVal == null || attrVal.length() == 0) {
            attrVal = null;
        }

        return attrVal;
    }

    /**
     * Builds one object shell per instance element anywhere in the document and hands them all to
     * mergeData in one call. The merged result is only logged, and only when the debug level is
     * above 1.
     */
    private void createInstances(final Element root) {
        final List<Element> instanceElements = getInstanceElements(root);
        if (instanceElements.isEmpty()) {
            return;
        }

        // Create shell objects from the xml directly...
        final List<TopologyObject> shells = new ArrayList<TopologyObject>(instanceElements.size());
        for (Element instance : instanceElements) {
            shells.add(createShell(instance));
        }

        final List<TopologyObject> data = mTopology.mergeData(shells);
        if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
            CAT.debug("Topology Type instances: " + data);
        }
    }

    private TopologyObject createShell(final Element instance) {
        // Assumes the type element is the instance element's grandparent, with one element in
        // between.
        final Element typeNode = (Element) instance.getParentNode().getParentNode();
        final String typeName = typeNode.getAttribute(ATTR_NAME);
        final TopologyType type = mTopology.getType(typeName);
        // The type is looked up by name through the service after the commit, so it must exist by
        // now.
        final TopologyObject shell = mTopology.getObjectShell(type);

        // attr values
        List<Element> propVals = getChildElements(instance, ELEM_PROP_VAL);
        // Each property-value child sets one named value on the shell, and a null value is set as
        // null. When getPropertyValue yields null, the first <value> child's text is used.
        for (Element propVal : propVals) {
            String name = getAttribute(propVal, ATTR_NAME);
            String value = getPropertyValue(propVal);
            if (value == null) {
                List<Element> values = getChildElements(propVal, ELEM_VALUE);
                if (values.size() > 0) {
                    value = values.get(0).getTextContent();
                }
            }
            shell.set(name, value);
        }

        return shell;
    }

    /**
     * The returned value comes from the value attribute alone, with an empty attribute treated as
     * missing.
     */
    private String getPropertyValue(final Element propVal) {
        String value = getAttribute(propVal, ATTR_VALUE);
        if (value == null) {
            List<Element> values = getChildElements(propVal, ELEM_VALUE);
            if (values.size() > 0) {
                values.get(0).getTextContent();
            }
        }

        return value;
    }

    /**
     * @param fileName the name of the file containing the Topology types to be deployed.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Collection<TopologyType> com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$deploy$aop(final Cartridge cartridge, final Component component, final String fileName) {
        return loadTypes(cartridge, component, fileName);
    }

    /**
     * @param fileName   the name of the file containing the Topology types to be undeployed.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Set<TopologyObject> com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$undeploy$aop(final Cartridge cartridge, final Component component, final String fileName, final boolean deleteData) {
        final File file = getFile(fileName);
        if (!file.exists()) {
            CAT.log("fileNotFound", fileName);
            return Collections.emptySet();
        }

        CAT.debug("Removing types from " + file.getAbsolutePath());
        final Document doc = parseXml(new InputSource(getSystemID(file)));

        Set<TopologyType> types = extractLocalTypes(doc);
        if (!types.isEmpty()) {
            return mTopology.removeTypes(types, deleteData);
        }
        return Collections.emptySet();
    }

    /**
     * Collects only the types that the document defines, meaning elements with instance-class or
     * extends. Elements that merely add to a type owned elsewhere are ignored, so undeploy doesn't
     * remove that type.
     */
    private Set<TopologyType> extractLocalTypes(final Document doc) {
        final Element rootElement = doc.getDocumentElement();

        Set<TopologyType> types = new HashSet<TopologyType>(4);
        List typeElements = getChildElements(rootElement, ELEM_TYPE);
        for (Iterator iter = typeElements.iterator(); iter.hasNext();) {
            Element typeElement = (Element) iter.next();

            String name = typeElement.getAttribute(ATTR_NAME);
            String instanceClass = getAttribute(typeElement, ATTR_INSTANCE);
            String superType = getAttribute(typeElement, ATTR_EXTENDS);

            if (instanceClass != null || superType != null) {
                try {
                    // A type already gone from the service is logged and skipped, so a second
                    // undeploy of the same file removes nothing.
                    types.add(mTopology.getType(name));
                } catch (TopologyTypeNotFoundException ttnfe) {
                    CAT.ignoreException("Type has been removed: " + name, ttnfe);
                }
            }
        }

        return types;
    }

    /**
     * Adds all current types, unfiltered by cartridge, to the base diagnostic output in the same
     * XML form saveTypes writes.
     */
    @Override
    public void diagnosticSnapshot(final PrintStream os) {
        super.diagnosticSnapshot(os);

        os.println("Effective Topology Types:");
        writeTopology(os, null);
    }

    /**
     * Class-level advisor obtained in the static initializer and returned by _getAdvisor. Each
     * wrapper method attaches it to its invocation.
     */
    private static ClassAdvisor aop$classAdvisor$aop;
    /**
     * Per-instance advisor created lazily by _getInstanceAdvisor. Its instance aspects decide
     * whether a wrapper can skip the interceptor chain.
     */
    protected transient ClassInstanceAdvisor _instanceAdvisor;


    /**
     * Weak references to the MethodInfo for each intercepted method. Each wrapper calls get() on
     * its reference to obtain the method's interceptors.
     */
    private static WeakReference aop$MethodInfo_loadTypes_N_780270699507957437;
    private static WeakReference aop$MethodInfo_loadTypesFromXML_N_3951173190436512364;
    private static WeakReference aop$MethodInfo_deploy2289880536513666547;
    private static WeakReference aop$MethodInfo_undeploy_N_2590293950082998976;

    static {
        // Any failure while looking up the advisor or locating the DTD is rethrown unchanged, so
        // class initialization fails with that error.
        try {
            aop$classAdvisor$aop = AspectManager.instance().getAdvisor(Class.forName("com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyLoader"));
            DTD_FILE = new File(ServerHome.getFile("dtd"), "topology-types.dtd");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the class-wide advisor shared by every instance.
     */
    public Advisor _getAdvisor() {
        return aop$classAdvisor$aop;
    }

    /**
     * Creates the instance advisor on first use, while holding the object's lock, so concurrent
     * callers get the same advisor.
     */
    public InstanceAdvisor _getInstanceAdvisor() {
        synchronized (this) {
            if (_instanceAdvisor == null) {
                _instanceAdvisor = new ClassInstanceAdvisor(this);
            }
            return _instanceAdvisor;
        }
    }

    /**
     * The given advisor must be a ClassInstanceAdvisor, because the wrappers cast it back to that
     * type.
     */
    public void _setInstanceAdvisor(InstanceAdvisor advisor) {
        synchronized (this) {
            _instanceAdvisor = (ClassInstanceAdvisor) advisor;
        }
    }

    /**
     * Calls the $aop body directly when the method has no interceptors and the instance has no
     * aspects. Otherwise it appends instance interceptors to the method's own and runs the chain
     * through an invocation object that carries the argument and this target.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Collection loadTypes(final String configFile) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_loadTypes_N_780270699507957437.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();

            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            // Fast path: with nothing to intercept, no invocation object is built.
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
                return com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$loadTypes$aop(configFile);
            if (advisor != null) {
                interceptors = advisor.getInterceptors(interceptors);
            }

            // The invocation holds the merged interceptor array and starts at its first entry.
            loadTypes_N780270699507957437 invocation = new loadTypes_N780270699507957437(info, interceptors);
            invocation.arg0 = configFile;

            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;

            // Attaching the class advisor gives interceptors access to class-level metadata during
            // the call.
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (Collection) invocation.invokeNext();

        } catch (Throwable t) {
            // Any Throwable from the chain, checked or not, propagates unchanged through rethrow,
            // without wrapping.
            throw rethrow(t);
        }
    }

    /**
     * Invocation object for loadTypes(String). arg0 holds the file name, and typedTargetObject
     * lets the end of the chain call the $aop body without reflection.
     */
    public static class loadTypes_N780270699507957437 extends MethodInvocation implements Untransformable {
        public String arg0;
        public TopologyLoader typedTargetObject;

        public loadTypes_N780270699507957437(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public loadTypes_N780270699507957437(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public loadTypes_N780270699507957437(Interceptor[] interceptors) {
            super(interceptors);
        }

        public loadTypes_N780270699507957437() {
            super();
        }

        /**
         * Advances the interceptor index before invoking and restores it in finally, so an
         * interceptor may call invokeNext again. Example with two interceptors: index 0 goes to 1,
         * interceptor 0 proceeds, index 1 goes to 2, interceptor 1 proceeds, and 2 equals the
         * length, so the target body runs.
         */
        public Object invokeNext() throws Throwable {
            if ((currentInterceptor) < interceptors.length) {
                try {
                    Object obj = interceptors[currentInterceptor++].invoke(this);
                    return obj;
                } finally {
                    currentInterceptor--;
                }
            } else
                return typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$loadTypes$aop(arg0);
        }

        /**
         * Keeps the generic argument array and the typed field in step, so a changed argument
         * reaches the target.
         */
        public void setArguments(Object[] args) {
            this.arguments = args;
            this.arg0 = (String) args[0];
        }

        /**
         * Marshalled arguments take priority and are re-read into the typed field. Next comes the
         * cached array. Only when neither exists is a new array built from arg0.
         */
        public Object[] getArguments() {
            // someone has modified the Invocation in such a way
            // that we have to recalculate the arguments
            if (marshalledArguments != null) {
                Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }

            // we have set arguments, return them
            if (arguments != null) {
                return arguments;
            }

            // We have modified the parameters,
            // we must recalculate the arguments
            arguments = new Object[1];
            arguments[0] = this.arg0;
            return arguments;
        }

        /**
         * Shallow copy that shares the interceptors, metadata and arguments and keeps the current
         * index, so the copy resumes from the same interceptor.
         */
        public Invocation copy() {
            loadTypes_N780270699507957437 newInvocation = new loadTypes_N780270699507957437(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            newInvocation.arguments = this.arguments;
            newInvocation.metadata = this.metadata;
            newInvocation.currentInterceptor = this.currentInterceptor;
            newInvocation.instanceResolver = this.instanceResolver;
            newInvocation.typedTargetObject = this.typedTargetObject;
            newInvocation.targetObject = this.targetObject;
            newInvocation.arg0 = this.arg0;

            return newInvocation;
        }

    }

    /**
     * Same dispatch as loadTypes(String), applied to loadTypesFromXML with the XML text as its
     * single argument.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Collection loadTypesFromXML(final String xml) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_loadTypesFromXML_N_3951173190436512364.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();

            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
                return com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$loadTypesFromXML$aop(xml);
            if (advisor != null) {
                interceptors = advisor.getInterceptors(interceptors);
            }

            loadTypesFromXML_N3951173190436512364 invocation = new loadTypesFromXML_N3951173190436512364(info, interceptors);
            invocation.arg0 = xml;

            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;

            invocation.setAdvisor(aop$classAdvisor$aop);
            return (Collection) invocation.invokeNext();

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Invocation object for loadTypesFromXML; arg0 holds the XML text.
     */
    public static class loadTypesFromXML_N3951173190436512364 extends MethodInvocation implements Untransformable {
        public String arg0;
        public TopologyLoader typedTargetObject;

        public loadTypesFromXML_N3951173190436512364(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public loadTypesFromXML_N3951173190436512364(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public loadTypesFromXML_N3951173190436512364(Interceptor[] interceptors) {
            super(interceptors);
        }

        public loadTypesFromXML_N3951173190436512364() {
            super();
        }

        /**
         * Walks the interceptors the same way as the loadTypes invocation, then calls the
         * loadTypesFromXML body.
         */
        public Object invokeNext() throws Throwable {
            if ((currentInterceptor) < interceptors.length) {
                try {
                    Object obj = interceptors[currentInterceptor++].invoke(this);
                    return obj;
                } finally {
                    currentInterceptor--;
                }
            } else
                return typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$loadTypesFromXML$aop(arg0);
        }

        /**
         * Reads the XML text back from the first array element so the typed field matches.
         */
        public void setArguments(Object[] args) {
            this.arguments = args;
            this.arg0 = (String) args[0];
        }

        /**
         * Uses the same priority order as the loadTypes invocation: marshalled, then cached, then
         * rebuilt from arg0.
         */
        public Object[] getArguments() {
            // someone has modified the Invocation in such a way
            // that we have to recalculate the arguments
            if (marshalledArguments != null) {
                Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }

            // we have set arguments, return them
            if (arguments != null) {
                return arguments;
            }

            // We have modified the parameters,
            // we must recalculate the arguments
            arguments = new Object[1];
            arguments[0] = this.arg0;
            return arguments;
        }

        /**
         * Shallow copy keeping the current interceptor position and the XML argument.
         */
        public Invocation copy() {
            loadTypesFromXML_N3951173190436512364 newInvocation = new loadTypesFromXML_N3951173190436512364(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            newInvocation.arguments = this.arguments;
            newInvocation.metadata = this.metadata;
            newInvocation.currentInterceptor = this.currentInterceptor;
            newInvocation.instanceResolver = this.instanceResolver;
            newInvocation.typedTargetObject = this.typedTargetObject;
            newInvocation.targetObject = this.targetObject;
            newInvocation.arg0 = this.arg0;

            return newInvocation;
        }

    }

    /**
     * Same dispatch as loadTypes(String), applied to deploy with cartridge, component and file
     * name as three arguments.
     */
    @Tx(TxType.NOTSUPPORTED)
    public Collection deploy(final Cartridge cartridge, final Component component, final String typesFile) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_deploy2289880536513666547.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();

            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            // With no interceptors and no instance aspects, the deploy body runs directly.
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) return com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$deploy$aop(cartridge, component, typesFile);
            if (advisor != null) {
                interceptors = advisor.getInterceptors(interceptors);
            }

            deploy_2289880536513666547 invocation = new deploy_2289880536513666547(info, interceptors);
            invocation.arg0 = cartridge;
            invocation.arg1 = component;
            invocation.arg2 = typesFile;

            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;

            invocation.setAdvisor(aop$classAdvisor$aop);
            return (Collection) invocation.invokeNext();

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Invocation object for deploy; arg0 to arg2 hold cartridge, component and file name in
     * parameter order.
     */
    public static class deploy_2289880536513666547 extends MethodInvocation implements Untransformable {
        public Cartridge arg0;
        public Component arg1;
        public String arg2;
        public TopologyLoader typedTargetObject;

        public deploy_2289880536513666547(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public deploy_2289880536513666547(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public deploy_2289880536513666547(Interceptor[] interceptors) {
            super(interceptors);
        }

        public deploy_2289880536513666547() {
            super();
        }

        /**
         * Walks the interceptors as the other invocations do, then calls the deploy body with the
         * three typed arguments.
         */
        public Object invokeNext() throws Throwable {
            if ((currentInterceptor) < interceptors.length) {
                try {
                    Object obj = interceptors[currentInterceptor++].invoke(this);
                    return obj;
                } finally {
                    currentInterceptor--;
                }
            } else
                return typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$deploy$aop(arg0, arg1, arg2);
        }

        /**
         * Casts the three array elements back to their parameter types, so an array of the wrong
         * shape fails here with a ClassCastException.
         */
        public void setArguments(Object[] args) {
            this.arguments = args;
            this.arg0 = (Cartridge) args[0];
            this.arg1 = (Component) args[1];
            this.arg2 = (String) args[2];
        }

        /**
         * Rebuilds a three-element array from the typed fields only when there is neither a
         * marshalled nor a cached array.
         */
        public Object[] getArguments() {
            // someone has modified the Invocation in such a way
            // that we have to recalculate the arguments
            if (marshalledArguments != null) {
                Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }

            // we have set arguments, return them
            if (arguments != null) {
                return arguments;
            }

            // We have modified the parameters,
            // we must recalculate the arguments
            arguments = new Object[3];
            arguments[0] = this.arg0;
            arguments[1] = this.arg1;
            arguments[2] = this.arg2;
            return arguments;
        }

        /**
         * Shallow copy carrying all three typed arguments and the current interceptor position.
         */
        public Invocation copy() {
            deploy_2289880536513666547 newInvocation = new deploy_2289880536513666547(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            newInvocation.arguments = this.arguments;
            newInvocation.metadata = this.metadata;
            newInvocation.currentInterceptor = this.currentInterceptor;
            newInvocation.instanceResolver = this.instanceResolver;
            newInvocation.typedTargetObject = this.typedTargetObject;
            newInvocation.targetObject = this.targetObject;
            newInvocation.arg0 = this.arg0;
            newInvocation.arg1 = this.arg1;
            newInvocation.arg2 = this.arg2;

            return newInvocation;
        }

    }

    /**
     * Same dispatch as loadTypes(String), applied to undeploy with four arguments, the deleteData
     * flag among them.
     */
    @Tx(TxType.NOTSUPPORTED)
    public java.util.Set undeploy(final Cartridge cartridge, final Component component, final String typesFile, final boolean deleteData) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_undeploy_N_2590293950082998976.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();

            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            // With no interceptors and no instance aspects, the undeploy body runs directly.
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))

                return com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$undeploy$aop(cartridge, component, typesFile, deleteData);
            if (advisor != null) {
                interceptors = advisor.getInterceptors(interceptors);
            }

            undeploy_N2590293950082998976 invocation = new undeploy_N2590293950082998976(info, interceptors);
            invocation.arg0 = cartridge;
            invocation.arg1 = component;
            invocation.arg2 = typesFile;
            invocation.arg3 = deleteData;

            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;

            invocation.setAdvisor(aop$classAdvisor$aop);
            return (java.util.Set) invocation.invokeNext();

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Invocation object for undeploy; arg3 keeps deleteData as a primitive boolean.
     */
    public static class undeploy_N2590293950082998976 extends MethodInvocation implements Untransformable {
        public Cartridge arg0;
        public Component arg1;
        public String arg2;
        public boolean arg3;
        public TopologyLoader typedTargetObject;

        public undeploy_N2590293950082998976(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public undeploy_N2590293950082998976(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod, java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public undeploy_N2590293950082998976(Interceptor[] interceptors) {
            super(interceptors);
        }

        public undeploy_N2590293950082998976() {
            super();
        }

        /**
         * Walks the interceptors as the other invocations do, then calls the undeploy body with
         * the four typed arguments.
         */
        public Object invokeNext() throws Throwable {
            if ((currentInterceptor) < interceptors.length) {
                try {
                    Object obj = interceptors[currentInterceptor++].invoke(this);
                    return obj;
                } finally {
                    currentInterceptor--;
                }
            } else
                return typedTargetObject.com$quest$nitro$service$topology$provider$wcfsdo$TopologyLoader$undeploy$aop(arg0, arg1, arg2, arg3);
        }

        /**
         * The fourth element must be a Boolean. It is unboxed here, so a null there throws
         * NullPointerException.
         */
        public void setArguments(Object[] args) {
            this.arguments = args;
            this.arg0 = (Cartridge) args[0];
            this.arg1 = (Component) args[1];
            this.arg2 = (String) args[2];
            this.arg3 = ((Boolean) args[3]).booleanValue();
        }

        /**
         * When rebuilt, the array holds deleteData boxed into a new Boolean.
         */
        public Object[] getArguments() {
            // someone has modified the Invocation in such a way
            // that we have to recalculate the arguments
            if (marshalledArguments != null) {
                Object[] args = super.getArguments();
                setArguments(args);
                return args;
            }

            // we have set arguments, return them
            if (arguments != null) {
                return arguments;
            }

            // We have modified the parameters,
            // we must recalculate the arguments
            arguments = new Object[4];
            arguments[0] = this.arg0;
            arguments[1] = this.arg1;
            arguments[2] = this.arg2;
            arguments[3] = new Boolean(this.arg3);
            return arguments;
        }

        /**
         * Shallow copy carrying all four typed arguments and the current interceptor position.
         */
        public Invocation copy() {
            undeploy_N2590293950082998976 newInvocation = new undeploy_N2590293950082998976(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            newInvocation.arguments = this.arguments;
            newInvocation.metadata = this.metadata;
            newInvocation.currentInterceptor = this.currentInterceptor;
            newInvocation.instanceResolver = this.instanceResolver;
            newInvocation.typedTargetObject = this.typedTargetObject;
            newInvocation.targetObject = this.targetObject;
            newInvocation.arg0 = this.arg0;
            newInvocation.arg1 = this.arg1;
            newInvocation.arg2 = this.arg2;
            newInvocation.arg3 = this.arg3;

            return newInvocation;
        }

    }

    /**
     * Throws t itself without wrapping. The cast to the type variable T is unchecked, which lets a
     * checked exception escape undeclared. The RuntimeException return type lets callers write
     * "throw rethrow(t)", so that statement ends the method for Java's flow rules.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
