/*
 * Stores auditing records through Hibernate and reads them back, either the newest N or those
 * within a time range, and exports a range as a UTF-8 XML document via JiBX. Export loads the
 * range with getLog, then resolves the entity snapshots named by each record's old and new version
 * IDs. For that, findObject picks HQL queries per service code from buildGetByVersionQuery, and
 * getObject runs them in order until one returns a row. Every read opens its own session and
 * closes it in a finally block, so the session factory must be set before any call.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.util.JibxUTF8StreamWriterIgnoresSpecialChars;
import com.raldaro.nitro.util.UTF8EscaperIgnoreIllegalChar;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * Auditing service implementation.
 */
@SuppressWarnings({"unchecked"})
public class AuditingService extends AbstractNitrogenService implements
        AuditingServiceMBean {

    private static final LogCategory CAT = LogCategory.getInstance(AuditingService.class);

    protected SessionFactory mSessionFactory;

    /** {@inheritDoc} */
    public void audit(AuditingRecord auditingRecord) {
        persistRecord(auditingRecord);
    }

    /**
     * Returns auditing records that are
     * sorted by time starting with the latest record.
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public List<AuditingRecord> getLog(int latestRecordsNum) {
        Session session = mSessionFactory.openSession();
        try {
            List log = null;
            Query query = session
                    .createQuery("from AuditingRecord as rec order by rec.TimeStamp desc");
            // Offset 0 with the descending order yields the newest records first: for
            // latestRecordsNum 100, the records with the 100 most recent time stamps are returned.
            query.setFirstResult(0);
            query.setMaxResults(latestRecordsNum);
            log = query.list();
            return log;
        } finally {
            session.close();
        }
    }

    /**
     * Returns sorted list of logs between the given dates
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public List<AuditingRecord> getLog(Date from, Date till) {
        Session session = mSessionFactory.openSession();
        try {
            List log = null;

            // HQL between includes both ends, so records stamped exactly at from or till are
            // returned, oldest first.
            Query query = session
                    .createQuery("from AuditingRecord as rec where rec.TimeStamp between ? and ? order by rec.TimeStamp");
            // Positional parameters are zero-based: index 0 binds from and index 1 binds till.
            query.setParameter(0, from);
            query.setParameter(1, till);

            log = query.list();
            return log;
        } finally {
            session.close();
        }
    }

    /**
     * Returns XML auditing log between the given dates.
     * {@inheritDoc}
     *
     * @throws AuditingLogExportException
     * @see AuditingService#getLog(Date, Date)
     */
    public String exportAuditingLog(Date from, Date till)
            throws AuditingLogExportException {
        // The whole document is buffered in memory and decoded as UTF-8, the same charset the
        // stream overload writes with.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exportAuditingLog(from, till, out);
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }

    /**
     * Exports all auditing records between the given dates as
     * XML to the given {@code out} stream.
     * <i>{@code out} is not closed after operation is complete</i>
     *
     * @param from Include records starting from this date
     * @param till Include records up to this date including it
     * @param out output stream
     * @throws AuditingLogExportException
     */
    public void exportAuditingLog(Date from, Date till, OutputStream out)
            throws AuditingLogExportException {
        try {
            // The factory is found through the binding of AuditingRecord. AuditingLog names the
            // same factory in its JiBX_bindingList, so one marshalling context handles both.
            IBindingFactory bfact = BindingDirectory.getFactory(AuditingRecord.class);
            final IMarshallingContext mctx = bfact.createMarshallingContext();

            AuditingLog log = new AuditingLog();
            log.setCreated(new Date());
            log.setFrom(from);
            log.setTill(till);

            ArrayList<AuditingRecord> records = new ArrayList<AuditingRecord>();
            // Copied into an ArrayList because AuditingLog takes that concrete type.
            records.addAll(getLog(from, till));
            //fill policies objects 
            for (AuditingRecord record : records) {
                // Each non-null version ID triggers a separate lookup that opens its own session,
                // so a range with many records costs up to two sets of queries per record.
                if (record.getOldVersion() != null) {
                    record.setObjectBefore(findObject(record.getService(), record.getOldVersion()));
                }
                if (record.getNewVersion() != null) {
                    record.setObjectAfter(findObject(record.getService(), record.getNewVersion()));
                }
            }

            log.setAuditingRecords(records);
            mctx.setIndent(4);
            mctx.setXmlWriter(new JibxUTF8StreamWriterIgnoresSpecialChars(bfact.getNamespaces()));
            // Wraps the caller's stream in a UTF-8 writer; the stream itself is left open.
            mctx.setOutput(new OutputStreamWriter(out, Charset.forName("UTF-8")), UTF8EscaperIgnoreIllegalChar.getInstance());
            // Declares UTF-8 in the XML header; the null argument leaves out the standalone
            // declaration.
            mctx.marshalDocument(log, "UTF-8", null);
        } catch (JiBXException e) {
            CAT.log("cannot.export.log", e);
            throw new AuditingLogExportException("Faild to export auditing log.", e);
        }
    }

    private Object findObject(int service, String version) {
        // A service code of 0 or a missing version means there is nothing to look up.
        if (service == 0 || version == null) {
            return null;
        }
        // buildGetByVersionQuery returns an empty array for unknown services; getObject then runs
        // no query and returns null.
        final String[] query = buildGetByVersionQuery(service);
        if (query == null) {
            return null;
        }
        return getObject(query, version);
    }

    // Runs the queries in order in one session, binding params positionally from index 0 in each,
    // and returns the first non-null unique result, or null when none matches. uniqueResult fails
    // if a query matches more than one row.
    private Object getObject(String[] queryStrings, Object... params) {
        Session session = null;
        try {
            session = mSessionFactory.openSession();
            for (String queryString : queryStrings) {
                Query query = session.createQuery(queryString);
                int pos = 0;
                for (Object param : params) {
                    query.setParameter(pos, param);
                    pos++;
                }
                Object found = query.uniqueResult();
                if (found != null) {
                    return found;
                }
            }
            return null;
        } finally {
            session.close();
        }
    }

    /**
     * @param service
     * @return first element is a query for the top hierarchy
     *         queries for children follow it
     */
    protected String[] buildGetByVersionQuery(int service) {
        // Each branch compares the code with one Service value, and each query selects by the
        // mapped mVersionID property.
        if (Service.REGISTRY.value() == service)
            return new String[]{
                    "from RegistryVariable as registry where registry.mVersionID = ?"
            };
        else if (Service.SCHEDULE.value() == service)
            return new String[]{
                    "from NamedScheduleImpl as schedule where schedule.mVersionID = ?"
            };
        else if (Service.DERIVATION.value() == service)
            return new String[]{
                    "from ComplexDerivationDefinition as derivation where derivation.mVersionID = ?"
            };
        else if (Service.RULE.value() == service)
            return new String[]{
                    "from Rule as rule where rule.mVersionID = ?"
            };
        else if (Service.CONFIG.value() == service) {
            return new String[]{
                    "from PersistableConfigModel as model where model.mVersionID = ?"
            };
        } else if (Service.THRESHOLD.value() == service) {
            return new String[]{
                    "from ThresholdImpl as threshold where threshold.mVersionID = ?"
            };
        } else if (Service.REPORTING.value() == service) {
            return new String[]{
                    "from ScheduledReportImpl as report where report.mVersionID = ?"
            };
        } else if (Service.SCRIPTING.value() == service) {
            return new String[]{
                    "from PersistableScript as script where script.mVersionID = ?"
            };
        } else if (Service.DYNAMIC_MODEL.value() == service) {
            return new String[]{
                    "from ModelAssociationImpl as assoc where assoc.mVersionID = ?"
            };
        }
        else if (Service.PERSISTENCE_CONFIG.value() == service) {
        	// Four entity types share this service code, so four queries are tried in this order
        	// and the first match wins.
        	return new String[] { "from LifecycleImpl as lifecycle where lifecycle.mVersionID = ?",
        			              "from SchemaImpl as schema where schema.mVersionID = ?",
        			              "from RetentionPolicyImpl as retentionPolicy where retentionPolicy.mVersionID = ?",
        			              "from GroupingPolicyImpl as groupingPolicy where groupingPolicy.mVersionID = ?" };
        }
        // Unknown codes get an empty array rather than null, and findObject and getObject handle
        // it by returning null.
        return new String[]{};
    }

    /**
     * Saves auditing record to the database using hibernate
     *
     * @param record
     */
    protected void persistRecord(AuditingRecord record) {
        // Hands the record to HibernateHelper as a new entity under Service.AUDITING.
        HibernateHelper.persist(HibernateHelper.Operation.NEW,
                mSessionFactory, record, this, Service.AUDITING);
    }

    public SessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }

}
