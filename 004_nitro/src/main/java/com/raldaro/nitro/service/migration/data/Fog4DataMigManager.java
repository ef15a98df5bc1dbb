/*
 * Copies historical rows from the F4 database reached through mF4Server into the persistence
 * service as aggregated observations. The constructor opens one JDBC connection and loads the
 * agent instances and system info. migrateFog4DataToFog5 then walks each logical table of an
 * agent's schema, and replayHistData cuts the time range into slices. Each slice is read by
 * retrieveHistData, turned into node trees by batch handlers built from the agent type's CDT
 * files, grouped by retention lifecycle in aggregateObs and written by persistObs. The shared
 * connection stays open until close is called.
 */
package com.raldaro.nitro.service.migration.data;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.SchemaFieldDef;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.cartridge.deployment.CDTDeploymentHandlerMBean;
import com.raldaro.nitro.service.migration.Fgl4AgentDataSpan;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.persistence.config.LifecyclePeriodComparator;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.MetricHelper;
import com.raldaro.nitro.service.util.ObservationHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps one open connection for its whole life, so every instance that the constructor returns
 * must later be closed. If the constructor throws, no instance exists and the connection is
 * already closed.
 */
public class Fog4DataMigManager
{
    private static final LogCategory CAT = LogCategory.getInstance(Fog4DataMigManager.class);

    /**
     * Supplies the JDBC connection and the DCM lookups that turn a DCM name into its root DCM
     * name.
     */
    private Fgl4Server mF4Server;

    private PersistenceServiceMBean mPersistenceSvc;

    private CartridgeServiceMBean mCartridgeService;

    private TreeDataTransformFactoryMBean mCDTFactory;

    private AgentManagerMBean mAgentManager;

    private CDTDeploymentHandlerMBean mCDTDeployer;

    private Foglight4MigrationServiceMBean mMigSvc;

    private TopologyServiceMBean mTopologyService;

    /**
     * Stays null if getCanonicalFactory throws. It is passed only to the aggregation helpers in
     * aggregateObs.
     */
    private CanonicalFactory mCanonicalFactory;

    private PersistenceConfigServiceMBean mPersistenceConfigSvc;

    private Fgl4SysInfo mF4SysInfo;

    /**
     * Keyed by agent instance name. If two instances share a name, the later one read replaces the
     * earlier.
     */
    private Map<String, AgentInstance> mAgentInstMap;

    /**
     * Shared by every query in this class and released only by close().
     */
    private Connection mConn;

    /**
     * persistObs compares each key's earliest stored time with this value. An earliest time before
     * it turns off skipping, so every value for that key is persisted.
     */
    private static final Timestamp sReasonableEarliestTimestamp = Timestamp.valueOf("2000-01-01 00:00:00");

    /**
     * The offset in seconds between the 1900 and 1970 epochs. fromOleTs and toOleTs use it to
     * convert between the two.
     */
    private static final long SECS_FROM_1900_TO_70 = 2208988800L;

    public Fog4DataMigManager(Fgl4Server f4Svr, PersistenceServiceMBean persistenceSvc,
            CartridgeServiceMBean cartridgeService, TreeDataTransformFactoryMBean CDTFactory,
            AgentManagerMBean agentManager, CDTDeploymentHandlerMBean CDTDeployer,
            TopologyServiceMBean topologyService, Foglight4MigrationServiceMBean migSvc)
    {
        this.mF4Server = f4Svr;
        this.mPersistenceSvc = persistenceSvc;
        this.mCartridgeService = cartridgeService;
        this.mCDTFactory = CDTFactory;
        this.mAgentManager = agentManager;
        this.mCDTDeployer = CDTDeployer;
        this.mTopologyService = topologyService;
        this.mMigSvc = migSvc;

        try
        {
            // A failure here is only logged, so construction goes on with mCanonicalFactory left
            // null.
            this.mCanonicalFactory = mPersistenceSvc.getCanonicalFactory();
        }
        catch (Exception e)
        {
            CAT.debug("Error retrieving CanonicalFactory", e);
        }

        // This call sits outside any try block, so whatever it throws ends construction directly.
        this.mPersistenceConfigSvc = mPersistenceSvc.getPersistenceConfigService();

        // A SQL failure here is rethrown as IllegalStateException, so no manager is built with
        // mConn, mAgentInstMap or mF4SysInfo left null.
        try
        {
            mConn = mF4Server.getConnection();
            // Reads the instances over the same connection that all later queries use.
            List<AgentInstance> agentInstances = AgentInstance.getAgentInstances(mConn);
            this.mAgentInstMap = new HashMap<String, AgentInstance>(4);
            for (AgentInstance ai : agentInstances)
            {
                mAgentInstMap.put(ai.getAgentInstanceName(), ai);
            }
            mF4SysInfo = new Fgl4SysInfo(mConn);
        }
        catch (SQLException e)
        {
            CAT.debug("Error connecting to Foglight 4 database", e);
            // mConn is null if getConnection itself failed, and close() would then have nothing to
            // close.
            if (mConn != null)
            {
                close();
            }
            throw new IllegalStateException("Error connecting to Foglight 4 database", e);
        }
    }

    /**
     * Removes in place every field whose name is exactly .id, going through the iterator so the
     * list can change during the walk. The caller's list is modified, so calling this again on the
     * same list removes nothing more.
     */
    protected void filterF4Schema(List<SchemaFieldDef> fldDefs)
    {
        ListIterator<SchemaFieldDef> liter = fldDefs.listIterator();
        while (liter.hasNext())
        {
            SchemaFieldDef fd = liter.next();
            if (fd.getFieldName().equals(".id"))
            {
                liter.remove();
            }
        }

    }

    /**
     * Returns true only for one pair: a cartridge id with the fixed OS prefix and the EventLog
     * table. Both checks are case-sensitive, and a null argument throws NullPointerException.
     */
    public boolean isEventBased(String carId, String logicTableName)
    {
        if (carId.startsWith("OS-Windows_System") && logicTableName.equals("EventLog"))
        {
            return true;
        }
        return false;
    }

    /**
     * Finds the agent type's topology-adapter CDT file and reads the observation type under that
     * table's row node. It returns true only if that type's direct supertype is ComplexObservation
     * and its current property's type has a many-valued value property. Any missing piece gives
     * false.
     */
    public boolean isListObs(String agentType, String logicTableName)
    {
        boolean result = false;
        String fname = null;
        // A null path collection is an error. A collection that holds no topology-adapter file
        // only gives false.
        Collection<String> cdts = mMigSvc.getCdtFilePathByAgentType(agentType);

        if (cdts == null)
        {
            throw new IllegalStateException("Cannot find CDTs for agent type: " + agentType);
        }

        for (String str : cdts)
        {
            // The first path ending in topology-adapter.xml is used. Any later match is ignored.
            if (str.endsWith("topology-adapter.xml"))
            {
                fname = str;
                break;
            }
        }

        if ( fname == null ) return false;

        String obsType = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try
        {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();

            // System ids that contain dtd or topology-adapter resolve to a bare XML declaration,
            // so parsing never loads those external files. Returning null for any other id leaves
            // it to the parser's default resolution.
            docBuilder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
                        IOException
                {
                    if (systemId != null
                            && (systemId.contains("dtd") || systemId.contains("topology-adapter")))
                    {
                        return new InputSource(new ByteArrayInputStream(
                                "<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                    }
                    return null;
                }
            });

            Document doc = docBuilder.parse(new File(fname));

            // Create a XPath object
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            // Compile the XPath expression
            XPathExpression xpexp = xpath.compile("//node[@pattern='" + logicTableName
                    + "']/node[@pattern='row']/observation");

            NodeList nodes = (NodeList) xpexp.evaluate(doc, XPathConstants.NODESET);
            // Only the first matching observation is used
            int i = 0;
            if (i < nodes.getLength())
            {
                Element elem = (Element) nodes.item(i);
                obsType = elem.getAttribute("type");
            }
        }
        catch (ParserConfigurationException pce)
        {
            // Only a parser configuration error is rethrown. IO, SAX and XPath errors are logged
            // and leave obsType null, so the method returns false.
            CAT.debug("Xml parser config error", pce);
            throw new IllegalStateException(pce);
        }
        catch (IOException ioe)
        {
            CAT.debug("File operation error", ioe);
        }
        catch (SAXException ex)
        {
            CAT.debug("Xml parsing error error", ex);
        }
        catch (XPathExpressionException e)
        {
            CAT.debug("Xpath error", e);
        }

        if (obsType == null)
        {
            return false;
        }

        TopologyType obsTopType = mTopologyService.getType(obsType);
        // Only the direct supertype is compared, so a type two levels below ComplexObservation
        // gives false.
        if (!((Type) obsTopType.getSuperType()).equals(mTopologyService.getType("ComplexObservation")))
        {
            return false;
        }
        Property p = (Property) obsTopType.getProperty("current");
        if (p == null)
        {
            return false;
        }
        // Follows the current property to its own type and then looks up value on that type.
        p = (Property) p.getType().getProperty("value");
        if (p == null)
        {
            return false;
        }
        if (!p.isMany())
        {
            return false;
        }
        result = true;
        return result;
    }

    /**
     * Builds one handler per CDT processor of the agent type. Every handler wraps the same info
     * map, which holds the agent id, the host, the simple name and the agentName key of the
     * agent's JMX name. Each handler also gets the same table name and flags.
     */
    public List<Fog4DataBatchHandler> createDataHandlers(String dcmName, int agentID, String agentType,
            String logicTableName, boolean isList, boolean isEventDriven)
    {
        HashMap<String, String> infoMap = new HashMap<String, String>(4);

        infoMap.put("agentID", String.valueOf(agentID));

        AgentInfo agentInfo = mAgentManager.getAgentInfo(agentID);
        infoMap.put("agent.host", agentInfo.getHostName());
        infoMap.put("agent.instance", agentInfo.getSimpleName());
        ObjectName oname = agentInfo.getJmxName();
        // getKeyProperty returns null when the JMX name has no agentName key, and that null is
        // then stored under agent.name.
        String agentName = oname.getKeyProperty("agentName");
        infoMap.put("agent.name", agentName);

        List<TreeDataTransform> targetCdts = createCDTProcessors(agentType, infoMap, agentID);

        List<Fog4DataBatchHandler> handlers = new ArrayList<Fog4DataBatchHandler>();
        for (TreeDataTransform targetCdt : targetCdts)
        {
            Fog4DataBatchHandler handler = new Fog4DataBatchHandler(targetCdt, agentType, logicTableName,
                    isList, isEventDriven);
            handlers.add(handler);
        }

        return handlers;
    }

    /**
     * Maps each field of the table's rowset in the units file to the value of its unit attribute,
     * with msg renamed to count.
     */
    public Map<String, String> getUnits(String dcmName, String logicTableName)
    {
        HashMap<String, String> units = new HashMap<String, String>(4);
        // The file is chosen by root DCM name, so every DCM under the same root reads the same
        // units.
        File unitsFile = mMigSvc.getMigrationUnits(mF4Server.getDcm(dcmName).getRootDcm().getDcmName());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try
        {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();

            Document doc = docBuilder.parse(unitsFile);

            // Create a XPath object
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            // Compile the XPath expression
            XPathExpression xpexp = xpath.compile("/units-def/rowset[@name='" + logicTableName
                    + "']/field");

            NodeList nodes = (NodeList) xpexp.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element elem = (Element) nodes.item(i);
                String fldName = elem.getAttribute("name");
                String unitName = elem.getAttribute("unit");
                // For example, a field declared with unit msg is stored with unit count, so later
                // rows carry count for it.
                if (unitName != null && unitName.equals("msg"))
                {
                    unitName = "count";
                    CAT.debug("Replacing msg with count for field: " + fldName);
                }
                // If a field name appears twice in the rowset, the later unit wins.
                units.put(fldName, unitName);
            }

        }
        catch (ParserConfigurationException pce)
        {
            // Only a parser configuration error is rethrown. For IO, SAX or XPath errors the map
            // built so far is returned, and it is usually empty.
            CAT.debug("Xml parser config error", pce);
            throw new IllegalStateException(pce);
        }
        catch (IOException ioe)
        {
            CAT.debug("File operation error", ioe);
        }
        catch (SAXException ex)
        {
            CAT.debug("Xml parsing error error", ex);
        }
        catch (XPathExpressionException e)
        {
            CAT.debug("Xpath error", e);
        }

        return units;
    }

    /**
     * Splits the inclusive range from startTime to endTime into slices of sliceLen milliseconds
     * and replays them newest first. Any shorter leftover is replayed last, starting at startTime.
     * After each slice, progress is reported through dataspan across all numTables tables.
     */
    public void replayHistData(String carId, String dcmName, int groupId, String startTime,
            String endTime, long sliceLen, String dbTableName, String logicTableName,
            List<SchemaFieldDef> fldDefs, String rootDcm, int agentID, String agentType, int tableNo,
            int numTables, Fgl4AgentDataSpan dataspan) throws SQLException
    {
        long startMillis = Timestamp.valueOf(startTime).getTime();
        long endMillis = Timestamp.valueOf(endTime).getTime();

        long timespan = endMillis - startMillis;
        // The +1 counts both ends of the range. With a span of 9999 ms and sliceLen 3000, this
        // gives 10000 ms, so 3 full slices and a remainder of 1000. A sliceLen of zero throws
        // ArithmeticException.
        int numSlices = (int) ((timespan + 1) / sliceLen);
        long remainder = (timespan + 1) % sliceLen;

        // The leftover counts as one more slice in the progress math: 3 full slices and a
        // remainder of 1000 give 4.
        int totalSlices = numSlices + (remainder > 0 ? 1 : 0);

        int i;

        for (i = 0; i < numSlices; i++)
        {
            // Slice i runs from end minus (i+1)*sliceLen + 1 to end minus i*sliceLen. With end at
            // 9999 and sliceLen 3000, the slices are 7000-9999, 4000-6999 and 1000-3999. The
            // inclusive SQL BETWEEN then reads no row twice.
            long emillis = endMillis - i * sliceLen;
            long smillis = endMillis - (i + 1) * sliceLen + 1;
            String stStr = new Timestamp(smillis).toString();
            String etStr = new Timestamp(emillis).toString();

            replayHistDataSlice(carId, dcmName, groupId, stStr, etStr, dbTableName, logicTableName,
                    fldDefs, rootDcm, agentID, agentType);

            if (dataspan != null)
            {
                // Progress across tables and slices. With tableNo 1, numTables 2, totalSlices 4
                // and i 2, the value is (4+2)*100/8 = 75.
                int pct = (tableNo * totalSlices + i) * 100 / (numTables * totalSlices);
                dataspan.updateProgress(pct);
            }

        }

        if (remainder > 0)
        {
            // The leftover slice ends 1 ms before the last full slice starts: 9999 - 9000 = 999 in
            // the example. It begins at the caller's original start, 0.
            long emillis = endMillis - numSlices * sliceLen;
            String etStr = new Timestamp(emillis).toString();
            String stStr = startTime;

            replayHistDataSlice(carId, dcmName, groupId, stStr, etStr, dbTableName, logicTableName,
                    fldDefs, rootDcm, agentID, agentType);

            if (dataspan != null)
            {
                // After the loop, i equals numSlices, so the leftover slice reports progress as
                // the next slice index.
                int pct = (tableNo * totalSlices + i) * 100 / (numTables * totalSlices);
                dataspan.updateProgress(pct);
            }
        }
    }

    /**
     * Builds new handlers for every slice, which also parses the CDT files and the
     * topology-adapter XML again. It reads the slice's rows once, runs every handler over all of
     * those rows, and persists each resulting root node.
     */
    public void replayHistDataSlice(String carId, String dcmName, int groupId, String startTime,
            String endTime, String dbTableName, String logicTableName, List<SchemaFieldDef> fldDefs,
            String rootDcm, int agentID, String agentType) throws SQLException
    {
        List<Fog4DataBatchHandler> handlers = createDataHandlers(rootDcm, agentID, agentType, logicTableName,
                isListObs(agentType, logicTableName), isEventBased(carId, logicTableName));
        List<Fog4DataRow> dataRows = retrieveHistData(carId, dcmName, groupId, startTime, endTime,
                dbTableName, logicTableName, fldDefs);

        for (Fog4DataBatchHandler handler : handlers)
        {
            // Each handler gets the same row list. Every holder it returns is cast to
            // CanonicalDataHolder, and a holder of any other type throws ClassCastException.
            List<DataHolder> holders = convertHistData(dataRows, handler);
            for (DataHolder h : holders)
            {
                CanonicalDataHolder data = (CanonicalDataHolder) h;
                Node rootNode = data.getNode();

                // Each holder's tree is aggregated and persisted separately, so the retention
                // periods are looked up once per holder.
                persistObs(rootNode, dbTableName);
            }
        }

    }

    /**
     * Converts seconds since 1900-01-01 to a Timestamp. The stored value is whole seconds, so
     * fractions are lost; 2208988800 maps to the Unix epoch.
     */
    public static java.sql.Timestamp fromOleTs(long oleTs)
    {
        long msSince1970 = (oleTs - SECS_FROM_1900_TO_70) * 1000;
        return new java.sql.Timestamp(msSince1970);
    }

    /**
     * Inverse of fromOleTs. Milliseconds are truncated by the integer division, so 1999 ms after
     * the epoch gives 2208988801.
     */
    public static long toOleTs(java.sql.Timestamp ts)
    {
        long oleTs = 0;
        long utcMillis = ts.getTime();

        oleTs = utcMillis / 1000 + SECS_FROM_1900_TO_70;

        return oleTs;
    }

    /**
     * Selects the group's rows whose Time lies inclusively between the bounds, ordered by Time.
     * Each row becomes a Fog4DataRow that holds the time in milliseconds plus every field that has
     * a unit.
     */
    public List<Fog4DataRow> retrieveHistData(String carId, String dcmName, int groupId,
            String startTime, String endTime, String dbTableName, String logicTableName,
            List<SchemaFieldDef> fldDefs) throws SQLException
    {
        StringBuilder sb = new StringBuilder("select * from ");
        sb.append(dbTableName).append(" ");
        sb.append("where groupId_ = ? ");
        // BETWEEN includes both bounds, which is why replayHistData ends each slice 1 ms before
        // the next one starts.
        sb.append("  and Time BETWEEN ? AND ? ");
        sb.append("order by Time");

        List<Fog4DataRow> dataRows = new ArrayList<Fog4DataRow>();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        // On Oracle the Time column is bound and read as a count of seconds since 1900, through
        // toOleTs and fromOleTs. Any sub-second part of the bounds is dropped.
        boolean isOracle = MigUtils.isOracle(mConn);
        try
        {
            stmt = mConn.prepareStatement(sb.toString());
            stmt.setInt(1, groupId);
            if (!isOracle)
            {
                stmt.setTimestamp(2, Timestamp.valueOf(startTime));
                stmt.setTimestamp(3, Timestamp.valueOf(endTime));
            }
            else
            {
                stmt.setLong(2, toOleTs(Timestamp.valueOf(startTime)));
                stmt.setLong(3, toOleTs(Timestamp.valueOf(endTime)));
            }
            rs = stmt.executeQuery();

            // Filter out the .id field
            filterF4Schema(fldDefs);

            Map<String, String> units = getUnits(dcmName, logicTableName);
            // This pass only logs fields that have no unit. Those fields are skipped in the row
            // loop below.
            for (SchemaFieldDef fd : fldDefs)
            {
                String fldName = fd.getFieldName();
                String unitName = units.get(fldName);
                if (unitName == null)
                {
                    CAT.debug("unit not found for '" + fldName + "'");
                }
            }

            while (rs.next())
            {
                int i = 0;
                Fog4DataRow row = new Fog4DataRow();

                for (SchemaFieldDef fd : fldDefs)
                {
                    String fldName = fd.getFieldName();
                    String unitName = units.get(fldName);
                    // Time is matched without regard to case and becomes the row timestamp, not a
                    // field.
                    if (fldName.equalsIgnoreCase("Time"))
                    {
                        long ts = 0;
                        if (!isOracle)
                            ts = rs.getTimestamp(fldName).getTime();
                        else
                            ts = fromOleTs(rs.getLong(fldName)).getTime();
                        row.setTimestamp(ts);
                    }
                    else if (SchemaFieldDef.isStringType(SchemaFieldDef.Fgl4DataType.valueOf(fd
                            .getFieldType()))
                            || (fldName.equals("CPUInstance") && mF4Server.getDcm(dcmName)
                                    .getRootDcm().getDcmName().endsWith("MPStat")))
                    {
                        String fldVal = rs.getString(fldName);
                        // The value is read even for fields without a unit, but it is only kept
                        // when a unit exists.
                        if (unitName != null)
                        {
                            row.addField(fldName, unitName, fldVal, Fog4DataField.FieldType.STRING);
                        }
                    }
                    else
                    {
                        // By JDBC rules, getDouble returns 0 for SQL NULL, so null metrics reach
                        // the row as 0.0.
                        double fldVal = rs.getDouble(fldName);
                        if (unitName != null)
                        {
                            row.addField(fldName, unitName, fldVal, Fog4DataField.FieldType.METRIC);
                        }
                    }

                    i++;
                }

                dataRows.add(row);
            }
        }
        finally
        {
            // Runs even when reading fails, so the statement and result set are released while the
            // shared connection stays open.
            JDBCHelper.cleanUp(stmt, rs);
        }

        return dataRows;
    }

    /**
     * Adds the rows to the handler in the order of the list, which retrieveHistData sorts by time,
     * and returns whatever the handler's replay produces.
     */
    public List<DataHolder> convertHistData(List<Fog4DataRow> dataRows, Fog4DataBatchHandler handler)
            throws SQLException
    {
        for (Fog4DataRow row : dataRows)
        {
            handler.addDataRow(row);
        }

        return handler.replay();
    }

    /**
     * Writes a node's topology object id and version, then one line per observation, then recurses
     * into each child with the same writer. The output follows depth-first tree order.
     */
    public void dumpNode(Node rootNode, Writer writer)
    {
        // Each call makes its own PrintWriter over the shared writer. Flushing before the
        // recursion keeps a parent's lines ahead of its children's lines.
        PrintWriter pw = new PrintWriter(writer);
        TopologyObject topObj = rootNode.getTopologyObject();
        if (topObj != null)
        {
            pw.println("uniqueId: " + topObj.getUniqueId());
            pw.println("version: " + topObj.getVersion());
            TopologyType topType = topObj.getTopologyType();
            topType.getPublicProperties();
        }

        Collection<Observation> obs = rootNode.getObservations();
        if (obs != null)
        {
            for (Observation ob : obs)
            {
                ObservationKey key = ob.getObservationKey();
                ObservedValue val = ob.getValue();
                String obName = key.getObservationName();
                Timestamp tss = new Timestamp(val.getPeriodStart());
                Timestamp tse = new Timestamp(val.getPeriodEnd());
                long sp = val.getSampledPeriod();
                Object o = val.getValue();

                pw.println("  obs - name: " + obName + ", " + "periodStart: " + tss + ", "
                        + "periodEnd: " + tse + ", " + "samplePeriod: " + sp + ", " + "value: " + o);
            }
        }

        pw.flush();
        if (rootNode.getChildren() != null)
        {
            for (Node n : rootNode.getChildren())
            {
                dumpNode(n, writer);
            }
        }
    }

    /**
     * Writes one line per aggregated value, giving its key's object id and name, its period, its
     * sample period and its value. The order follows the map's iteration order.
     */
    public void dumpAggObs(Map<ObservationKey, List<ObservedValue>> aggObs, Writer writer)
    {
        PrintWriter pw = new PrintWriter(writer);

        for (Map.Entry<ObservationKey, List<ObservedValue>> entry : aggObs.entrySet())
        {
            ObservationKey obsKey = entry.getKey();
            List<ObservedValue> ovs = entry.getValue();

            for (ObservedValue val : ovs)
            {
                Timestamp tss = new Timestamp(val.getPeriodStart());
                Timestamp tse = new Timestamp(val.getPeriodEnd());
                long sp = val.getSampledPeriod();
                Object o = val.getValue();

                pw.println("  obs - objId: " + obsKey.getTopologyObjectID() + ", " + "name: "
                        + obsKey.getObservationName() + ", " + "periodStart: " + tss + ", "
                        + "periodEnd: " + tse + ", " + "samplePeriod: " + sp + ", " + "value: "
                        + o);
            }

        }
        pw.flush();
    }

    // Aggregate observations according to retention policies
    // Input - root node whose children carry the observation histories
    // Output - map of aggregated observations
    public Map<ObservationKey, List<ObservedValue>> aggregateObs(Node rootNode)
    {
        // The result: aggregated or raw values for each observation key. obsGroups below gathers
        // the raw values of each key across all children.
        Map<ObservationKey, List<ObservedValue>> valuesMap = new HashMap<ObservationKey, List<ObservedValue>>(
                4);
        Map<ObservationKey, List<ObservedValue>> obsGroups = new HashMap<ObservationKey, List<ObservedValue>>(
                4);
        TopologyObject topObj = null;

        if (rootNode.getChildren() != null)
        {
            for (Node node : rootNode.getChildren())
            {
                Collection<Observation> obs = node.getObservations();
                // Stays on the first child that has a non-null topology object. That object's type
                // picks the retention policies for every key, including keys from other children.
                if (topObj == null)
                {
                    topObj = node.getTopologyObject();
                }
                if (obs != null)
                {
                    for (Observation ob : obs)
                    {
                        ObservationKey key = ob.getObservationKey();
                        ObservedValue val = ob.getValue();

                        // Values for one key from several children are appended in child order,
                        // then in observation order.
                        if (!obsGroups.containsKey(key))
                        {
                            List<ObservedValue> values = new ArrayList<ObservedValue>(5);
                            values.add(val);
                            obsGroups.put(key, values);
                        }
                        else
                        {
                            List<ObservedValue> values = obsGroups.get(key);
                            values.add(val);
                        }
                    }
                }

            }
        }

        // No children, or no child with a topology object, gives an empty map, so nothing is
        // persisted.
        if (topObj == null)
        {
            CAT.debug("TopologyObject not found for observations");
            return valuesMap;
        }

        // Value ages are measured against the current clock, so the same data can fall into
        // different periods on different runs.
        long now = System.currentTimeMillis();

        Collection<RetentionPolicy> policies = mPersistenceConfigSvc.findRetentionPolicies(
                topObj.getTopologyType(), null, true);
        List<Lifecycle> cycles = new ArrayList<Lifecycle>(5);
        for (RetentionPolicy p : policies)
        {
            // One lifecycle is fetched per policy. If there are no policies, cycles.get(0) below
            // throws IndexOutOfBoundsException.
            cycles.add(mPersistenceConfigSvc.getLifecycle(p.getLifecycleID()));
        }

        // Only the first lifecycle is used
        Set<LifecyclePeriod> lcpSet = cycles.get(0).getPeriods();
        // Orders the periods opposite to LifecyclePeriodComparator. Periods that the comparator
        // rates as equal collapse into one entry in the TreeSet.
        SortedSet<LifecyclePeriod> sortedPeriods = new TreeSet<LifecyclePeriod>(Collections
                .reverseOrder(new LifecyclePeriodComparator()));
        for (LifecyclePeriod lcp : lcpSet)
        {
            sortedPeriods.add(lcp);
        }

        for (Map.Entry<ObservationKey, List<ObservedValue>> entry : obsGroups.entrySet())
        {
            ObservationKey obsKey = entry.getKey();
            List<ObservedValue> values = entry.getValue();

            // Map to hold divided values
            Map<Long, List<ObservedValue>> valSections = new LinkedHashMap<Long, List<ObservedValue>>(
                    4);

            for (ObservedValue val : values)
            {
                // Decide belong to which granularity
                boolean found = false;
                for (LifecyclePeriod lcp : sortedPeriods)
                {
                    // A value whose age, now minus its period end, is below the period's age skips
                    // that period. The value goes to the first period in sorted order whose age it
                    // has reached.
                    if (now - val.getPeriodEnd() < lcp.getAge())
                    {
                        continue;
                    }
                    else
                    {
                        // Two periods with the same granularity share one bucket.
                        if (!valSections.containsKey(lcp.getGranularity()))
                        {
                            List<ObservedValue> vals = new ArrayList<ObservedValue>(5);
                            valSections.put(lcp.getGranularity(), vals);
                            vals.add(val);
                        }
                        else
                        {
                            List<ObservedValue> vals = valSections.get(lcp.getGranularity());
                            vals.add(val);
                        }
                        found = true;
                        break;
                    }
                }
                // Values too young for every period go to bucket 0, which is copied through
                // without aggregation.
                if (!found)
                {
                    if (!valSections.containsKey(0L))
                    {
                        List<ObservedValue> vals = new ArrayList<ObservedValue>(5);
                        valSections.put(0L, vals);
                        vals.add(val);
                    }
                    else
                    {
                        List<ObservedValue> vals = valSections.get(0L);
                        vals.add(val);
                    }
                }
            }

            // Aggregate each section according to granularity
            for (Map.Entry<Long, List<ObservedValue>> valSection : valSections.entrySet())
            {
                long granularity = valSection.getKey();
                List<ObservedValue> vals = valSection.getValue();
                if (granularity == 0)
                {
                    if (!valuesMap.containsKey(obsKey))
                    {
                        List<ObservedValue> ovs = new ArrayList<ObservedValue>(5);
                        ovs.addAll(vals);
                        valuesMap.put(obsKey, ovs);
                    }
                    else
                    {
                        List<ObservedValue> ovs = valuesMap.get(obsKey);
                        ovs.addAll(vals);
                    }
                }
                else
                {
                    // The range runs from the first value's start to the last value's end, in the
                    // order the values were added. It is not a minimum and maximum over the
                    // bucket.
                    Timestamp startTime = new Timestamp(vals.get(0).getPeriodStart());
                    Timestamp endTime = new Timestamp(vals.get(vals.size() - 1).getPeriodEnd());
                    List<ObservedValue> aggVals;
                    // The first value's type decides for the whole bucket: MetricSummary values go
                    // to MetricHelper, and everything else goes to ObservationHelper.
                    if (vals.get(0).getValue() instanceof MetricSummary)
                    {
                        aggVals = MetricHelper.aggregate(startTime, endTime, granularity, vals,
                                mCanonicalFactory);
                    }
                    else
                    {
                        aggVals = ObservationHelper.aggregate(startTime, endTime, granularity, vals,
                                mCanonicalFactory);
                    }
                    if (!valuesMap.containsKey(obsKey))
                    {
                        List<ObservedValue> ovs = new ArrayList<ObservedValue>(5);
                        ovs.addAll(aggVals);
                        valuesMap.put(obsKey, ovs);
                    }
                    else
                    {
                        List<ObservedValue> ovs = valuesMap.get(obsKey);
                        ovs.addAll(aggVals);
                    }
                }
            }
        }

        return valuesMap;
    }

    /**
     * For each aggregated key, looks up the stored object and the earliest stored time. A value is
     * persisted only if skipping is off or the value ends strictly before that earliest time.
     * Every other value is skipped.
     */
    public void persistObs(Node rootNode, String dbTableName)
    {
        Map<ObservationKey, List<ObservedValue>> aggObs = aggregateObs(rootNode);

        for (Map.Entry<ObservationKey, List<ObservedValue>> entry : aggObs.entrySet())
        {
            ObservationKey obsKey = entry.getKey();

            // Each key resolves its own topology object by id, so keys that belong to different
            // objects persist to the right one.
            TopologyObject topObj = mTopologyService.getObject(obsKey.getTopologyObjectID());
            Timestamp earliestTS = mPersistenceSvc.retrieveEarliestTime(topObj, obsKey
                    .getObservationName());
            boolean noSkipping = earliestTS.before(sReasonableEarliestTimestamp);

            List<ObservedValue> ovs = entry.getValue();

            for (ObservedValue val : ovs)
            {
                Timestamp tss = new Timestamp(val.getPeriodStart());
                Timestamp tse = new Timestamp(val.getPeriodEnd());
                long sp = val.getSampledPeriod();
                Object o = val.getValue();

                // With skipping on, a value that ends exactly at the earliest stored time is
                // skipped, because before is strict.
                if (noSkipping || tse.before(earliestTS))
                {
                    mPersistenceSvc.persist(topObj, obsKey.getObservationName(), val);
                }
                else
                {
                    if (Debug.DEBUG_LEVEL >= 2)
                    {
                        CAT.debug2("Skip persisting this observed value");
                    }
                }

                if (Debug.DEBUG_LEVEL >= 2)
                {
                    CAT.debug2("Obs - objId: " + obsKey.getTopologyObjectID() + ", " + "name: "
                            + obsKey.getObservationName() + ", " + "periodStart: " + tss + ", "
                            + "periodEnd: " + tse + ", " + "samplePeriod: " + sp + ", " + "value: "
                            + o);
                }
            }

            // Runs once per key after all of its values, whether or not any were persisted.
            mPersistenceSvc.invalidateEarliestTime(topObj, obsKey.getObservationName());
        }
    }

    /**
     * Creates one processor per CDT file path of the agent type, in the collection's order. Each
     * processor is made from the factory's transform for that path, tagged F4MIG, and given the
     * same info map and agent id. A null path collection throws IllegalStateException.
     */
    public List<TreeDataTransform> createCDTProcessors(String agentType, Map<String, ?> agentInfo,
            int agentID)
    {
        List<TreeDataTransform> cdtProcs = new ArrayList<TreeDataTransform>();

        Collection<String> cdts = mMigSvc.getCdtFilePathByAgentType(agentType);

        if (cdts == null)
        {
            throw new IllegalStateException("Cannot find CDTs for agent type: " + agentType);
        }

        for (String fname : cdts)
        {
            TreeDataTransform cdtProc = mCDTFactory.createTransform(fname, "F4MIG").createProcessor(
                    agentInfo, agentID);

            cdtProcs.add(cdtProc);
        }

        return cdtProcs;
    }

    /**
     * Migrates every logical table in the instance's agent schema over the same time range, one
     * after another. The table index and count go to replayHistData for progress.
     */
    public void migrateFog4DataToFog5(String agentInstName, int agentID, String startTime,
            String endTime, long sliceLen, Fgl4AgentDataSpan dataspan) throws SQLException
    {
        // An instance name not found in mAgentInstMap leaves ai null, and the next line then
        // throws NullPointerException.
        AgentInstance ai = mAgentInstMap.get(agentInstName);
        String dcmName = ai.getDcmName();
        String rootDcm = mF4Server.getDcm(dcmName).getRootDcm().getDcmName();
        String carId = mMigSvc.getCartridgeIdByDcmName(rootDcm);
        int groupId = ai.getGroupId();
        int morphId = ai.getMorphId();

        // The schema comes from the instance's morph id and is keyed by logical table name. Each
        // table's field list also names its physical table.
        Map<String, List<SchemaFieldDef>> schema = mF4SysInfo.getAgentSchema(morphId);
        int numTables = schema.keySet().size();
        int i = 0;

        for (Map.Entry<String, List<SchemaFieldDef>> entry : schema.entrySet())
        {
            String logicTableName = entry.getKey();
            List<SchemaFieldDef> fldDefs = entry.getValue();
            // Every field of a logical table is taken to share one physical table, so the first
            // field's name is used. An empty field list throws IndexOutOfBoundsException.
            String dbTableName = fldDefs.get(0).getPhysicalTableName();
            String agentType = mAgentManager.getAgentInfo(agentID).getAgentType();

            // i is this table's position, which replayHistData turns into overall progress.
            replayHistData(carId, dcmName, groupId, startTime, endTime, sliceLen, dbTableName,
                    logicTableName, fldDefs, rootDcm, agentID, agentType, i, numTables, dataspan);

            i++;
        }
    }

    /**
     * Closes the shared connection and only logs an SQLException. The constructor also calls this
     * after its setup fails.
     */
    public void close()
    {
        try
        {
            mConn.close();
        }
        catch (SQLException e)
        {
            CAT.debug("Error connecting to Foglight 4 database", e);
        }
    }
}
