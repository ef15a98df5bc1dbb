package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.HostUtils;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleConfig;
import com.raldaro.nitro.service.sl.interfaces.support.VersionInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;
import org.springframework.beans.factory.InitializingBean;

/**
 * Represents a Support Bundle.
 */
public class SupportBundle implements InitializingBean, IUnmarshallable, IMarshallable {
    private static final LogCategory CAT = LogCategory.getInstance(SupportBundle.class);

    /**
     * The configuration used to create this bundle.
     */
    private SupportBundleConfig config;

    /**
     * The time this bundle was created.
     */
    private Date createTime = new Date();

    /**
     * The base name of the bundle, used for the archive filename and its top-level directory.
     */
    private String basename;

    /**
     * The bundle's filename.
     */
    private String archiveFilename;

    /**
     * A description of why/when this bundle was created. This field is optional.
     */
    private String description;

    /**
     * The user who created this bundle
     */
    private String username;

    /**
     * Information about the NITRO version.
     */
    private VersionInfo versionInfo = new VersionInfo();

    private ArrayList<ObjectName> queries = new ArrayList<ObjectName>();

    private String monitoringPolicies;

    private String installedCartridges;

    private String auditingLog;

    private String directoryListing;

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.support.JiBX_support_jibxFactory|";

    /**
     * Returns the description of why/when this bundle was created. This field is optional.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets a description of why/when this bundle was created.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The user who created this bundle
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the user who created this bundle
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the bundle filename.
     */
    public String getArchiveFilename() {
        if (null == archiveFilename) {
            // Built once from the base name and the configured extension, then cached; a config
            // must be set before the first call unless a filename was already assigned, or this
            // throws NullPointerException.
            archiveFilename = String.format("%s.%s", getBasename(), config.getArchiveFileExtension());
        }
        return archiveFilename;
    }

    /**
     * Returns the time this bundle was created.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Sets the bundle's filename.
     */
    public void setArchiveFilename(String archiveFilename) {
        this.archiveFilename = archiveFilename;
    }

    /**
     * Returns the base name, building it from the configured prefix, host, current user and creation time
     * if it has not been set.
     */
    public String getBasename() {
        // Falls back to this placeholder when the current user cannot be looked up, so a bundle
        // can still be named outside a security context.
        String userName = "unknown-user";
        try {
            userName = SecUtils.getCurrentUsername();
        } catch (Exception ex) {
            // If we can't get the current user just ignore and use the default
            CAT.ignoreException("cannot get the current user, ignored", ex);
        }

        // Example: a creation time of 9:05:07 am on 3 March 2021 gives "2021-03-03_09-05-07";
        // hyphens and the underscore keep colons and spaces out of the filename.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // The base name is fixed on first call and reused afterwards, so the archive name and its
        // top-level directory stay the same even if host or user later differ; the user lookup
        // above still runs on every call.
        if (basename == null) {

            // Pattern is prefix_host_user_timestamp; the timestamp is the creation time, not the
            // time of this call.
            basename =
                    (config.getArchiveFilePrefix() +
                            "_" + getHostPrefix() +
                            "_" + userName +
                            "_" + format.format(createTime));
        }
        return basename;
    }

    /**
     * Returns a short host name that is usable in a filename.
     */
    private String getHostPrefix() {
        String result = HostUtils.getBestHostName();
        if (result.matches("[0-9\\.]*"))
            return result.replace('.', '-');

        // Otherwise keep only the first label, e.g. "host1.example.com" becomes "host1".
        int dot = result.indexOf('.');

        return ((dot < 0) ? result : result.substring(0, dot));
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }

    /**
     * Sets the configuration used to create this bundle.
     *
     * @param config the configuration used to create this bundle.
     */
    public void setSupportBundleConfig(SupportBundleConfig config) {
        this.config = config;
    }

    public void afterPropertiesSet() throws Exception {
    }

    /**
     * Adds an MBean object name query.
     *
     * @param query the object name pattern
     */
    public void addQuery(String query) {
        // Rejected up front because ObjectName.getInstance does not accept null.
        if (null == query) throw new IllegalArgumentException("Query was null.");

        try {
            // Parsed here so that a bad pattern fails when it is added rather than later when the
            // queries run.
            queries.add(ObjectName.getInstance(query));
        } catch (MalformedObjectNameException ex) {
            throw new IllegalArgumentException("Invalid query: " + query, ex);
        }
    }

    /**
     * @return the MBean object name queries
     */
    public ArrayList<ObjectName> getQueries() {
        // Returns the live list, so callers that change it change this bundle.
        return queries;
    }

    public int compareTo(Object o) {
        return 0;
    }


    public void setMonitoringPolicies(String monitoringPolicies) {
        this.monitoringPolicies = monitoringPolicies;
    }


    public String getMonitoringPolicies() {
        return monitoringPolicies;
    }


    public VersionInfo getVersionInfo() {
        return versionInfo;
    }


    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }


    public String getInstalledCartridges() {
        return installedCartridges;
    }


    public void setInstalledCartridges(String installedCartridges) {
        this.installedCartridges = installedCartridges;
    }

    /**
     * @return Returns the auditingLog.
     */
    public String getAuditingLog() {
        return auditingLog;
    }

    /**
     * @param auditingLog The auditingLog to set.
     */
    public void setAuditingLog(String auditingLog) {
        this.auditingLog = auditingLog;
    }

    /**
     * @return Returns the directory listing of log and dump files.
     */
    public String getDirectoryListing() {
        return directoryListing;
    }

    /**
     * @param listing Sets the directory listing of the log and dump files.
     */
    public void setDirectoryListing(String listing) {
        this.directoryListing = listing;
    }

    // JiBX static methods and constants
    public static SupportBundle JiBX_support_jibx_newinstance_1_0 (UnmarshallingContext ctx) throws JiBXException {
        return new SupportBundle();
    }
    public final SupportBundle JiBX_support_jibx_unmarshal_1_0(UnmarshallingContext ctx ) throws JiBXException {
        // Registers this object with the context for the duration of the parse; it must be paired
        // with popObject below.
        ctx.pushTrackedObject(this);

        // Parse content
        String text;

        // Elements are read in the same fixed order that the marshal method writes them;
        // reordering either side breaks round-tripping.
        basename = ctx.parseElementText(null, "basename");

        text = ctx.parseElementText(null, "createTime");
        createTime = Utility.deserializeDateTime(text);

        archiveFilename = ctx.parseElementText(null, "archive-filename");

        description = ctx.parseElementText(null, "description", null);

        username = ctx.parseElementText(null, "username", null);

        // unmarshalling 'versionInfo'
        ctx.parsePastStartTag(null, "versionInfo");
        {
            VersionInfo _versionInfo = versionInfo;
            // Reuses the existing VersionInfo when one is present and creates one only when it is
            // null.
            if (_versionInfo == null) {
                _versionInfo = VersionInfo.JiBX_support_jibx_newinstance_1_0(ctx);
            }
            versionInfo = _versionInfo.JiBX_support_jibx_unmarshal_1_0(ctx);
        }
        ctx.parsePastCurrentEndTag(null, "versionInfo");

        ctx.popObject();
        return this;
    }

    /**
     * The index must match the one used in unmarshal and marshal below.
     */
    public int JiBX_getIndex() { return 154; }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Invoke binding-based unmarshaller
        ctx.getUnmarshaller(154).unmarshal(this, ctx);
    }

    public final void JiBX_support_jibx_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);

        // Only these fields and versionInfo are written; config, queries, policies, cartridges,
        // audit log and directory listing are not serialized.
        ctx
            .element(0, "basename", basename)
        .element(0, "createTime", Utility.serializeDateTime(createTime))
            .element(0, "archive-filename", archiveFilename);
        if (description != null) {
            ctx.element(0, "description", description);
        }
        if (username != null) {
            ctx.element(0, "username", username);
        }
        ctx.startTag(0, "versionInfo");
        // invoke nested marshaller for VersionInfo
        versionInfo.JiBX_support_jibx_marshal_1_0(ctx);
        ctx.endTag(0, "versionInfo");

        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // Invoke binding-based marshaller
        ctx.getMarshaller(154, "com.raldaro.nitro.service.sl.impl.support.SupportBundle").marshal(this, ctx);
    }

}
