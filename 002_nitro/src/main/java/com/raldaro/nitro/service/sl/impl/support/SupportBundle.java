/*
 * Describes one support bundle: who asked for it, an optional component, JMX name patterns to
 * query, collected text sections and system version info. The base name and archive file name are
 * built lazily on first access from the injected config, the host name, the current user and the
 * creation time. The static JiBX methods write and read a subset of the fields (basename,
 * createTime, archive-filename, optional description and username, nested versionInfo) in one
 * fixed element order. Both directions must keep that order in step.
 */
package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.common.util.HostUtils;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.impl.support.persistence.BundleFile;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleConfig;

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

@FindbugsSuppressWarnings(value="EI_EXPOSE_REP", justification="This is a common design for a lot existing classes. " +
        "Decided to suppress existing but warn for new classes")
public class SupportBundle implements InitializingBean, IUnmarshallable, IMarshallable {

    /**
     * Used only to record a failed lookup of the current user while building the base name.
     */
    private static final LogCategory CAT = LogCategory.getInstance(SupportBundle.class);

    /**
     * Supplies the archive prefix and extension. It is dereferenced whenever getBasename or
     * getArchiveFilename has to build a name, so it must be set before then.
     */
    private SupportBundleConfig config;

    // first set of bound members

    private Date createTime = new Date();

    private String basename;

    private String archiveFilename;

    private String description;

    private String username;

    private String componentName;

    /**
     * Filled by addQuery with parsed ObjectName patterns. The list is not part of the JiBX output.
     */
    private ArrayList<ObjectName> queries = new ArrayList<ObjectName>();

    private String monitoringPolicies;

    /**
     * Starts as the shared singleton. Unmarshalling fills that same object rather than a new one.
     */
    private SystemVersionInfoImpl versionInfo = SystemVersionInfoImpl.getInstance();

    private String installedCartridges;

    private String auditingLog;

    private String directoryListing;

    // Getters and setters

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Computed once and then cached. The result is the base name plus a dot plus the configured
     * extension, with illegal file-name characters removed.
     */
    public String getArchiveFilename()
    {
        if (archiveFilename == null) {
            archiveFilename = String.format("%s.%s", getBasename(),
                                            config.getArchiveFileExtension());
            // Removes every run of newline, slash, backslash, colon, double quote, asterisk,
            // question mark, angle bracket or pipe. The whole name is cleaned, extension included,
            // so "a/b:c.zip" becomes "abc.zip".
            archiveFilename = archiveFilename.replaceAll("[\n/\\\\:\"*?<>|]+", "");
        }
        return archiveFilename;
    }

    public void setArchiveFilename(String archiveFilename)
    {
        this.archiveFilename = archiveFilename;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    /**
     * The user lookup runs on every call, even when the name is already cached. If the lookup
     * throws, "unknown-user" is used instead.
     */
    public String getBasename()
    {
        String userName = "unknown-user";
        try {
            userName = SecUtils.getCurrentUsername();
        } catch (Exception e) {
            CAT.ignoreException("cannot get the current user, ignored", e);
        }
        // A new local SimpleDateFormat is made on each call because that class is not thread-safe
        // to share.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Once basename is set, here or by setBasename or unmarshalling, it is never rebuilt.
        // Later changes to the component or user therefore do not change it. The name is prefix,
        // optional "_" plus normalized component, "_" host, "_" user, "_" timestamp.
        if (basename == null) {
            String comp =
                    componentName != null ? "_" + BundleFile.normalizeFileName(componentName) : "";
            basename =
                    config.getArchiveFilePrefix() + comp + "_" + getHostPrefix() + "_" + userName + "_" +
                    format.format(createTime);
        }
        return basename;
    }

    private String getHostPrefix()
    {
        String result = HostUtils.getBestHostName();
        // A name made only of digits and dots keeps all its parts, joined with dashes. Any other
        // name keeps only its first label, so "alpha.beta" gives "alpha". An empty name matches
        // this pattern and comes back empty.
        if (result.matches("[0-9\\.]*")) {
            return result.replace('.', '-');
        }

        int dot = result.indexOf('.');
        return dot < 0 ?
                result
                :
                result.substring(0, dot);
    }

    public void setBasename(String basename)
    {
        this.basename = basename;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    /**
     * @param config
     *            the config to set
     */
    public void setSupportBundleConfig(SupportBundleConfig config)
    {
        this.config = config;
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception
    {

    }

    /**
     * Rejects null, and wraps a malformed pattern in IllegalArgumentException with the parse error
     * as its cause. Duplicates are kept because the backing store is a plain list.
     */
    public void addQuery(String query)
    {
        if (query == null) {
            throw new IllegalArgumentException("Query was null.");
        }

        try {
            queries.add(ObjectName.getInstance(query));
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Invalid query: " + query, e);
        }
    }

    /**
     * Returns the live list, so changes a caller makes to it change this bundle.
     */
    public ArrayList<ObjectName> getQueries()
    {
        return queries;
    }

    public void setMonitoringPolicies(String monitoringPolicies)
    {
        this.monitoringPolicies = monitoringPolicies;
    }

    public String getMonitoringPolicies()
    {
        return monitoringPolicies;
    }

    public SystemVersionInfoImpl getVersionInfo()
    {
        return versionInfo;
    }
    public void setVersionInfo(SystemVersionInfoImpl versionInfo)
    {
        this.versionInfo = versionInfo;
    }
    public String getInstalledCartridges()
    {
        return installedCartridges;
    }
    public void setInstalledCartridges(String installedCartridges)
    {
        this.installedCartridges = installedCartridges;
    }
    public String getAuditingLog()
    {
        return auditingLog;
    }
    public void setAuditingLog(String auditingLog)
    {
        this.auditingLog = auditingLog;
    }
    public String getDirectoryListing()
    {
        return directoryListing;
    }
    public void setDirectoryListing(String listing)
    {
        this.directoryListing = listing;
    }
    public static final String JiBX_bindingList =
    "|com.raldaro.nitro.service.sl.impl.support.JiBX_support_jibxFactory|";

    /**
     * Reuses the instance passed in when there is one. Otherwise it makes a new one, which gets
     * the current time and the singleton version info.
     */
    public static SupportBundle JiBX_support_jibx_newinstance_1_0(SupportBundle p1, UnmarshallingContext ctx) throws JiBXException
    {
        SupportBundle newinst = p1;
        if (newinst == null) {
            newinst = new SupportBundle();
        }
        return newinst;
    }

    /**
     * Reads basename, createTime and archive-filename as required elements, then description and
     * username as optional ones that default to null, then the nested versionInfo.
     */
    public static SupportBundle JiBX_support_jibx_unmarshal_1_0(SupportBundle p1, UnmarshallingContext ctx) throws JiBXException
    {
        SupportBundle newinst = p1;
        String angle = null;

        // Pushing here and popping at the end keeps the context's object stack balanced around the
        // nested versionInfo read.
        ctx.pushTrackedObject(newinst);

        newinst.basename = ctx.parseElementText(null, "basename");

        angle = ctx.parseElementText(null, "createTime");
        // Converts the text with JiBX's date-time parser. Null text leaves createTime null instead
        // of failing.
        newinst.createTime = angle == null ? null : Utility.deserializeDateTime(angle);

        newinst.archiveFilename = ctx.parseElementText(null, "archive-filename");

        newinst.description = ctx.parseElementText(null, "description", null);

        newinst.username = ctx.parseElementText(null, "username", null);

        ctx.parsePastStartTag(null, "versionInfo");
        // Fills the existing versionInfo if there is one, or a fresh instance if it is null, and
        // assigns the result back.
        newinst.versionInfo = SystemVersionInfoImpl.JiBX_support_jibx_unmarshal_1_0(SystemVersionInfoImpl.JiBX_support_jibx_newinstance_1_0(newinst.versionInfo,
                    ctx), ctx);

        ctx.parsePastCurrentEndTag(null, "versionInfo");

        ctx.popObject();

        return newinst;
    }

    /**
     * Looks up the unmarshaller registered under the same class name that JiBX_getName returns.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller("com.raldaro.nitro.service.sl.impl.support.SupportBundle").unmarshal(this, ctx);
    }

    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.sl.impl.support.SupportBundle";
    }

    /**
     * Writes the elements in the same order the unmarshal method reads them. The fields are read
     * directly, so the lazy name getters are not triggered here.
     */
    public static void JiBX_support_jibx_marshal_1_0(SupportBundle bundle, MarshallingContext context) throws JiBXException
    {
        IMarshallingContext ictx = context;

        ictx.pushObject(bundle);

        ictx.element(0, "basename", bundle.basename);

        ictx.element(0, "createTime", Utility.serializeDateTime(bundle.createTime));

        ictx.element(0, "archive-filename", bundle.archiveFilename);

        // Description and username are left out when null, which matches their optional reads
        // during unmarshalling.
        if (bundle.description != null) {
            ictx.element(0, "description", bundle.description);
        }

        if (bundle.username != null) {
            ictx.element(0, "username", bundle.username);
        }

        // The context returned by startTag closes the element after the nested versionInfo content
        // has been written.
        IMarshallingContext mctx = ictx.startTag(0, "versionInfo");
        SystemVersionInfoImpl.JiBX_support_jibx_marshal_1_0(bundle.versionInfo, context);

        mctx.endTag(0, "versionInfo");

        ictx.popObject();
    }

    /**
     * Looks up the marshaller registered under the same class name that JiBX_getName returns.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller("com.raldaro.nitro.service.sl.impl.support.SupportBundle").marshal(this, ctx);
    }
}
