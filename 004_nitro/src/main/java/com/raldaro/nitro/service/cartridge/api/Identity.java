package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Identifies an individual component by a unique name and version.
 *
 */
public class Identity implements IdentitySL, Serializable, IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = 1L;
    private String             name;
    protected VersionName      versionName;
    protected String           buildId;
    protected Date             creationDate;
    protected String           author;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /**
     * Maps null to "". No constructor or unmarshal path shown here calls it.
     */
    private void setName(String name) {
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    /**
     * Used only by the JiBX factory method. Fields stay null until the unmarshaller assigns them,
     * and none of the public constructor checks run on that path.
     */
    private Identity() {
        this.name = null;
        this.versionName = null;
        this.creationDate = null;
        this.author = null;
        this.buildId = null;
    }

    /**
     * Identify an identity with a name, version, and author
     *
     * @param name unique name for the identity
     * @param version version of the identity
     * @param author creator of the identity
     */
    public Identity(String name, String version, String author) {
        this(name, VersionName.create(version), author);
    }

    /**
     * Identify an identity with a name, version and author
     *
     * @param name unique name for the identity
     * @param versionName version of the identity
     * @param author creator of the identity
     */
    public Identity(String name, VersionName versionName, String author) {
        this(name, versionName, null, author);
    }

    /**
     * Identify an identity with a name, version, build id, and author
     *
     * @param name unique name for the identity
     * @param version version of the identity
     * @param buildId build id for this identity
     * @param author creator of the identity
     */
    public Identity(String name, String version, String buildId, String author) {
        this(name, VersionName.create(version), buildId, author);
    }

    /**
     * Identify an identity with a name, version, build id, and author
     *
     * @param name unique name for the identity
     * @param versionName version of the identity
     * @param buildId build id for this identity
     * @param author creator of the identity
     */
    public Identity(String name, VersionName versionName, String buildId, String author) {
        // Fields must be assigned before validation, because getFileSystemSafeName reads both name
        // and versionName.
        if (name == null) {
            throw new IllegalArgumentException("Identity name must not be null.");
        }
        if (versionName == null) {
            throw new IllegalArgumentException("Identity version must not be null.");
        }
        this.name = name;
        this.versionName = versionName;
        this.creationDate = new Date(System.currentTimeMillis());
        this.author = author;
        this.buildId = buildId;

        // The name is checked only at construction. Names set by unmarshalling are not checked.
        validateFileSystemSafeName();
    }

    /**
     * Checks the name, for instance one set by unmarshalling or through setters.
     *
     * @throws IllegalArgumentException if {@link #getName() this identity's name}
     *             does not make a valid and safe (name only) file path
     */
    public void validate() throws IllegalArgumentException {
        validateFileSystemSafeName();
    }

    /**
     * @throws IllegalArgumentException if {@link #getName() this identity's name}
     *             does not make a valid and safe (name only) file path
     */
    private void validateFileSystemSafeName() {
        // Rejects the name if it contains a separator or drive colon. It also rejects it if its
        // canonical form does not sit directly in the working directory. A failure to canonicalise
        // is reported as IllegalArgumentException, not IOException.
        final String pathname = getFileSystemSafeName();
        if (pathname.contains(":") || pathname.contains("\\") || pathname.contains("/")) {
            throw new IllegalArgumentException("Identity name does not make valid file" +
                                               " name: " + pathname);
        }

        try {
            final File file = new File(pathname);
            if (!file.getCanonicalFile().getParentFile().equals(
                    new File(".").getCanonicalFile())) {
                throw new IllegalArgumentException("Identity name does not make valid file" +
                                                   " name: " + pathname);
            }
        } catch (final IOException ioException) {
            throw new IllegalArgumentException("Identity name does not make valid file" +
                                               " name: " + pathname, ioException);
        }
    }

    /**
     * Identify an identity with a name, version and author of ""
     *
     * @param name unique name for the identity
     * @param version version of the identity
     */
    public Identity(String name, String version) {
        this(name, version, "");
    }

    /**
     * Identify an identity with a name, version and author of ""
     *
     * @param name unique name for the identity
     * @param version version of the identity
     */
    public Identity(String name, VersionName version) {
        this(name, version, "");
    }

    /**
     * Identify an identity with a name-version
     *
     * @param nameVersion name-versionName (can be created by using getIdentfingName)
     */
    public Identity(String nameVersion) {
        // Splits at the last '-', so "my-cart-1.0" gives name "my-cart" and version "1.0". Input
        // without '-' makes substring throw StringIndexOutOfBoundsException.
        this(parseName(nameVersion), parseVersion(nameVersion));
    }

    /**
     * @return unique name of the identity
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return version of the identity
     */
    public String getVersion() {
        return this.versionName.toString();
    }

    /**
     * @return version name of the identity
     */
    public VersionName getVersionName() {
        return this.versionName;
    }

    /**
     * Convenience method for VersionName...
     */
    public int getMajorVersionNumber() {
        return this.versionName.getVersionNumber(0);
    }

    /**
     * Convenience method for VersionName...
     */
    public int getMinorVersionNumber() {
        return this.versionName.getVersionNumber(1);
    }

    /**
     * Convenience method for VersionNames...
     */
    public int getMicroVersionNumber() {
        return this.versionName.getVersionNumber(2);
    }

    /**
     * Convenience method for VersionName...
     */
    public int getVersionNumber(int which) {
        return this.versionName.getVersionNumber(which);
    }

    /**
     * Build id for this Identity
     *
     * @return build id of the identity
     */
    public String getBuildId() {
        return this.buildId;
    }
    
    /**
     * Get the preferred build identifier for use in the version string.
     * Preference is given to the explicit build ID (if set) or the build ID
     * embedded in the version name.
     *
     * @return build ID string
     */
    public String getVersionBuildId() {
        // if the explicit build ID is non-null, use it
        if (this.buildId != null) {
            return this.buildId;
        } else {
            // otherwise use the build ID of the version name
            return this.versionName.getBuildId();
        }
    }

    /**
     * @return creation date of the identity
     */
    public Date getCreationDate() {
        return this.creationDate;
    }

    /**
     * @return author of the identity
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * Obtains the file system safe name for this identity. this file system safe name
     * consists of [Name]-[Version Sub-Name].
     *
     * @return unique name of the identity
     */
    public String getFileSystemSafeName() {
        // Build File System Safe Name
        return this.name + "-" + this.versionName.getFileSystemSafeName();
    }

    /**
     * Obtains the file system safe name of the localization of this identity for a locale:
     * [Name]_[Locale]-[Version Sub-Name].
     *
     * @param locale the locale, or null for none
     * @return file system safe name of the localization
     */
    public String getLocalizationFileSystemSafeName(Locale locale) {
        String localeString = "_";
        if (locale != null) {
            localeString += locale.toString();
        }
        return this.name + localeString + "-" + this.versionName.getFileSystemSafeName();
    }

    public String getIdentfingName() {
        return getIdentfingName(this.name, getVersion());
    }

    /**
     * Unlike equals, this ignores the runtime class and throws NullPointerException on a null
     * argument.
     */
    public boolean compare(Identity other) {
        if (getIdentfingName().equals(other.getIdentfingName())) {
            return true;
        }

        return false;
    }

    /**
     * Identity is name plus version only; build id, author and date are ignored. Instances of
     * different classes are never equal, even with the same name and version.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(getClass())) {
            Identity identity = (Identity) obj;
            return getIdentfingName().equals(identity.getIdentfingName());
        }
        return false;
    }

    @Override
    public String toString() {
        return getIdentfingName();
    }

    /**
     * Returns fully qualified Identity name.
     * <p>
     * The full name includes: the name, the version, and the build ID (if set).
     */
    public String getFullyQualifiedName() {
        // With buildId "123", "foo-1.0" becomes "foo-1.0 - 123".
        return (this.buildId == null) ? getIdentfingName() : (getIdentfingName() + " - " + this.buildId);
    }

    /**
     * Consistent with equals: both use only the identifying name.
     */
    @Override
    public int hashCode() {
        return getIdentfingName().hashCode();
    }

    private static String parseName(String nameVersion) {
        int index = nameVersion.lastIndexOf("-");
        return nameVersion.substring(0, index);
    }

    private static String parseVersion(String nameVersion) {
        int index = nameVersion.lastIndexOf("-");
        return nameVersion.substring(index + 1);
    }

    /**
     * Joins with a single '-', so "foo" and "1.0" give "foo-1.0".
     */
    public static String getIdentfingName(String name, String version) {
        StringBuffer ids = new StringBuffer(name);
        ids.append("-").append(version);
        return ids.toString();
    }

    /**
     * Returns true if this operates on the same Identity, but before the supplied
     * <code>id</code>.  Otherwise, returns false.  NB: An identity does not precede
     * itself!
     *
     * @param id the identity to compare to
     *
     * @return true if this identity is of the <code>id</code> and before the <code>id</code>
     * is of the same name (and before).
     */
    public boolean before(Identity id) {
        assert id != null;

        // Different names are never ordered, and equal versions are neither before nor after each
        // other.
        if (getName().equals(id.getName())) {
            return (getVersionName().compareTo(id.getVersionName()) < 0);
        } else {
            return false;
        }
    }

    /**
     * Returns true if this operates on the same Identity, but after the supplied
     * <code>id</code>.  Otherwise, returns false.  NB: An identity does not follow
     * itself!
     *
     * @param id the identity to compare to
     *
     * @return true if this identity is of the <code>id</code> and after the <code>id</code>
     * is of the same name (and after).
     */
    public boolean after(Identity id) {
        assert id != null;

        if (getName().equals(id.getName())) {
            return (getVersionName().compareTo(id.getVersionName()) > 0);
        } else {
            return false;
        }
    }

    /**
     * method of diagnostics
     *
     * @param os and indent
     */
    public void diagnosticSnapshot(PrintStream os, String indent) {
        // main section
        try {
            os.print(indent);
            os.print("Identity:\n");
            os.print(indent);
            os.print("Name: ");
            os.print(this.name);
            os.print("\n");
            os.print(indent);
            os.print("Version: ");
            os.print(this.versionName);
            os.print("\n");
            os.print(indent);
            os.print("Author: ");
            os.print(this.author);
            os.print("\n");
            os.print(indent);
            os.print("Creation Date: ");
            // A null creation date throws here. The catch prints the exception instead, so output
            // can stop partway, and the trailing newline is still written.
            os.print(this.creationDate.toString());
            os.print("\n");
            os.print(indent);
            os.print("Proper Name: ");
            os.print(getFileSystemSafeName());
            os.print("\n");
            os.print(indent);
            os.print("Identfing Name: ");
            os.print(getIdentfingName());
            os.print("\n");

        } catch (Exception e) {
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");

        } // catch
        // final newline
        os.print("\n");
    }
    
    /**
    * Check if the supplied identity matches the same name, version and build
    */
    public boolean exactlyMatches(final Identity id) {
        // Two null build ids match each other; a null and a non-null build id do not.
        return getIdentfingName().equals( id.getIdentfingName() ) &&
                (this.buildId == null ? id.getBuildId() == null : this.buildId.equals( id.getBuildId() ));
    }

    public static Identity JiBX_cartridge_jibx_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new Identity();
    }
    
    public final Identity JiBX_cartridge_jibx_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        // starting class marshaller(s)
        ctx.pushTrackedObject(this);
        // name, version and creation-date are read as required attributes. buildId and author
        // default to null when absent.
        name = ctx.attributeText(null, "name");
        versionName = VersionName.deserializeVersionName(ctx.attributeText(null, "version"));
        buildId = ctx.attributeText(null, "buildId", null);
        creationDate = Utility.deserializeDateTime(ctx.attributeText(null, "creation-date"));
        author = ctx.attributeText(null, "author", null);
        ctx.popObject();
        return this;
	}

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // starting class marshaller
        ctx.getUnmarshaller(0).unmarshal(this, ctx);
	}

    public final void JiBX_cartridge_jibx_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        // starting class marshaller(s)
        ctx.pushObject(this);
        // buildId and author are written only when non-null, matching the null defaults on
        // unmarshal, so a null survives a round trip.
        MarshallingContext marshallingcontext = ctx.attribute(0, "name", name).attribute(0, "version", VersionName.serializeVersionName(versionName));
        if(buildId != null)
            marshallingcontext = marshallingcontext.attribute(0, "buildId", buildId);
        marshallingcontext = marshallingcontext.attribute(0, "creation-date", Utility.serializeDateTime(creationDate));
        if(author != null)
            marshallingcontext.attribute(0, "author", author);
        ctx.popObject();
	}

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // starting class marshaller
        ctx.getMarshaller(0, "com.raldaro.nitro.service.cartridge.api.Identity").marshal(this, ctx);
	}

    /**
     * Must stay equal to the index passed to getMarshaller and getUnmarshaller in this class.
     */
    public int JiBX_getIndex()
    {
        return 0;
    }

}
