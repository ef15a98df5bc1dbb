/*
 * Shared behaviour for migratable items. It reads an item's log entries from its server by id and
 * merges them with its sub-items' entries. It prints status and logs for diagnostics, and reaches
 * the registry and topology services through the migration service. transformMonitoringPolicies
 * runs an optional XSLT file over a DOM document, resolves stylesheet references against that
 * file's directory, and closes every stream it opened. Subclasses supply the server, item name,
 * status, sub-items and target topology object, and mId is set from within the package.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public abstract class AbstractFgl4MigrationItem
        implements Fgl4MigrationItem
{
    public abstract TopologyObject getF5TopologyObject() throws Fgl4MigrationException;

    public String getId()
    {
        return mId;
    }

    public List<Fgl4MigrationLogEntry> getMigrationLogEntries()
    {
        // An item without an id has no entries on the server, so a fresh empty list is returned
        // instead.
        if (getId() != null)
            return getServer().getMigrationLogEntries(getId());
        else
            return new ArrayList<Fgl4MigrationLogEntry>();
    }

    public List<Fgl4MigrationLogEntry> getAllMigrationLogEntries()
    {
        // Copies this item's entries so that adding and sorting never change the list the server
        // returned. Only direct sub-items are included: getMigrationLogEntries, not
        // getAllMigrationLogEntries, is called on them, so their own sub-items' logs are not
        // gathered.
        List<Fgl4MigrationLogEntry> allLogs = new ArrayList<Fgl4MigrationLogEntry>(getMigrationLogEntries());

        for (Fgl4MigrationItem subItem : getSubItems())
        {
            allLogs.addAll(subItem.getMigrationLogEntries());
        }
        // The final order is whatever Fgl4MigrationLogEntry.Comparator defines.
        Collections.sort(allLogs, new Fgl4MigrationLogEntry.Comparator());
        return allLogs;
    }

    public void diagnosticSnapshot(PrintStream os)
    {
        dumpState(os);
        dumpAllLogs(os);
    }

    /**
     * Dump migration status into the os stream
     *
     * @param os
     */
    public void dumpState(PrintStream os)
    {
        os.println(this.toString() + " : " + getMigrationStatus());
    }

    /**
     * Dump brief logs of this migration item
     *
     * @param os
     */
    public void dumpBriefLogs(PrintStream os)
    {
        // An empty list means nothing was logged for this item, which is reported as "No task
        // submitted"; the list is fetched again for the loop.
        if (getMigrationLogEntries().size() > 0)
        {
            os.println("Brief task logs: ");
            for (Fgl4MigrationLogEntry logEntry : getMigrationLogEntries())
            {
                logEntry.dumpBrief(os);
                os.println("\n------\n");
            }
        } else
            os.println("No task submitted");
    }

    /**
     * Dump all logs of this migration item
     *
     * @param os
     */
    public void dumpAllLogs(PrintStream os)
    {
        if (getMigrationLogEntries().size() > 0)
        {
            os.println("All task logs: ");
            for (Fgl4MigrationLogEntry logEntry : getMigrationLogEntries())
            {
                logEntry.dump(os);
                os.println("\n------\n");
            }
        } else
            os.println("No task submitted");

    }

    /**
     * Dump the latest log entry of this migration item
     *
     * @param os
     */
    public void dumpLatestLog(PrintStream os)
    {
        Fgl4MigrationLogEntry logEntry = getLatestLog();
        if (logEntry != null)
        {
            os.println("Latest task logs: ");
            logEntry.dump(os);
        } else
            os.println("No task submitted");
    }

    /**
     * Return the latest log entry related to this F4 item
     */
    public Fgl4MigrationLogEntry getLatestLog()
    {
        List<Fgl4MigrationLogEntry> logs = getMigrationLogEntries();
        // The entry at index 0 is taken as the latest, so the order of the server's list decides
        // which entry this is; an empty list gives null.
        if (logs.size() > 0)
            return logs.get(0);
        return null;
    }

    public Foglight4MigrationService getF4MigrationService()
    {
        // getServer is supplied by the subclass, and the registry and topology getters below also
        // go through this call.
        return getServer().getF4MigrationService();
    }

    /**
     * Builds a new, empty DOM with default factory settings; it serves as the target of the XSLT
     * transform.
     */
    Document getEmptyDocument() throws ParserConfigurationException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.newDocument();
    }

    /**
     * Transform the xmlDocument xml document using xsltFile. If xsltFile is null, return original xml document
     *
     * @param doc  xml document before transformation.
     * @param xslt transformation file(xslt file)
     * @return xml document after transformation
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     */
    public Document transformMonitoringPolicies(String objectName, Document doc, File xslt) throws ParserConfigurationException
    {
        // With no stylesheet, the input document is returned unchanged.
        if (xslt != null)
        {
            try
            {
                // Opened before the inner try so that its finally block can always close it. If
                // the file is missing, the outer catch logs it and the original document is
                // returned.
                FileInputStream xsltInputStream = new FileInputStream(xslt);
                final File xsltDir = xslt.getParentFile();
                // Streams opened by the resolver, closed once the transformation is done
                final Collection<FileInputStream> otherStreams = new ArrayList<FileInputStream>();

                try
                {
                    TransformerFactory tf = TransformerFactory.newInstance();

                    // Resolve referenced stylesheets relative to the xslt file's directory
                    tf.setURIResolver(new URIResolver()
                    {
                        // The base argument is ignored; e.g. href "common.xsl" with xslt
                        // /p/policy.xsl opens /p/common.xsl.
                        public Source resolve(String href, String base) throws TransformerException
                        {
                            try
                            {
                                FileInputStream inputStream = new FileInputStream(new File(xsltDir, href));

                                // Recorded so that the finally block closes it once the
                                // transformation ends, whether it succeeds or fails.
                                otherStreams.add(inputStream);
                                return new StreamSource(inputStream);
                            } catch (FileNotFoundException e)
                            {
                                // A missing referenced file surfaces as a TransformerException,
                                // which is caught below and logged, leaving the input document as
                                // the result.
                                throw new TransformerException("Cannot access " + href, e);
                            }
                        }
                    });

                    Source xsltSource = new StreamSource(xsltInputStream);
                    Transformer transformer = tf.newTransformer(xsltSource);

                    Source xmlSource = new DOMSource(doc);

                    // A ParserConfigurationException here is not caught; it reaches the caller
                    // after the finally block has closed the streams.
                    Document outputDoc = getEmptyDocument();

                    DOMResult outputTarget = new DOMResult(outputDoc);

                    transformer.transform(xmlSource, outputTarget);
                    // Reached only when the transform succeeds; any TransformerException keeps doc
                    // as the untransformed input.
                    doc = outputDoc;
                } catch (TransformerException e)
                {
                    CAT.log("cannotTransformationDCM", new Object[]{objectName, xslt}, e);
                } finally
                {
                    try
                    {
                        // Each close failure is logged and ignored, so one failed close does not
                        // stop the other streams from being closed.
                        xsltInputStream.close();
                    } catch (IOException e)
                    {
                        CAT.ignoreException("Cannot close XSLT stream: " + xsltInputStream, e);
                    }
                    for (FileInputStream otherStream : otherStreams)
                    {
                        try
                        {
                            otherStream.close();
                        } catch (IOException e)
                        {
                            CAT.ignoreException("Cannot close XSLT stream: " + otherStream, e);
                        }
                    }
                }
            } catch (FileNotFoundException e)
            {
                CAT.log("cannotFindTransformationFile", new Object[]{objectName, xslt}, e);
            }

        }
        // Returns the transformed document or, after any logged failure, the input document.
        return doc;
    }

    public RegistryServiceMBean getRegistryService()
    {
        return getF4MigrationService().getRegistryService();
    }

    protected TopologyServiceMBean getTopologyService()
    {
        return getF4MigrationService().getTopologyService();
    }

    @Override
    public String toString()
    {
        // The item name is the display form, which dumpState prints before the status.
        return getItemName();
    }

    /**
     * Package-private and null until set within the package; while it is null,
     * getMigrationLogEntries returns an empty list.
     */
    String mId;

    private static final LogCategory CAT = LogCategory.getInstance(AbstractFgl4MigrationItem.class);
}
