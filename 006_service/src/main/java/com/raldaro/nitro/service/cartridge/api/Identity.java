package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;
import com.raldaro.nitro.service.util.ObjectCloner;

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
 * This immutable object represents a name-version pair.
 */
public class Identity implements IdentitySL, Serializable, IUnmarshallable, IMarshallable
{
    private static final long serialVersionUID = 1L;

    private static final LogCategory CAT = LogCategory.getInstance(Identity.class);

    private String name;
    private VersionName versionName;

    protected String buildId;

    /** When this Identity was created. */
    protected Date creationDate;

    /** To whom this identity belongs */
    protected String author;

    /**
     * Hibernate loads names through this setter, so a null column becomes an empty name instead of
     * null; the public constructors reject null outright.
     */
    @FindbugsSuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD",
                              justification = "Used by hibernate")
    private void setName(String name)
    {
        if ( name == null )
        {
            this.name = "";
        }
        else
        {
            this.name = name;
        }
    }

    /**
     * Left fully null for the binding and persistence frameworks, which fill the fields
     * afterwards. Most getters fail on such an instance until a name and version are set.
     */
    Identity()
    {
        this.name = null;
        this.versionName = null;
        this.creationDate = null;
        this.author = null;
        this.buildId = null;
    }

    /**
     * Constructs an Identity object from the various pieces needed.
     * This constructor assumes the named cartridge will have no build id.
     *
     * @param name
     * @param version
     * @param author
     */
    public Identity(String name, String version, String author)
    {
        this(name, VersionName.create(version), author);
    }

    /**
     * Constructs an Identity object from the various pieces needed.
     * This constructor assumes the named cartridge will have no build id.
     *
     * @param name
     * @param versionName
     * @param author
     */
    public Identity(String name, VersionName versionName, String author)
    {
        this(name, versionName, null, author);
    }

    /**
     * Constructs an Identity object from the various pieces needed.
     *
     * @param name
     * @param version
     * @param buildId
     * @param author
     */
    public Identity(String name, String version, String buildId, String author)
    {
        this(name, VersionName.create(version), buildId, author);
    }

    /**
     * Constructs an Identity object from the various pieces needed.
     *
     * @param name
     * @param versionName
     * @param buildId
     * @param author
     */
    public Identity(String name, VersionName versionName, String buildId, String author)
    {
        // Both checks are needed because equals, hashCode and every version getter dereference
        // name and versionName without guarding.
        if ( name == null )
        {
            throw new IllegalArgumentException("Identity name must not be null.");
        }

        if ( versionName == null )
        {
            throw new IllegalArgumentException("Identity version must not be null.");
        }

        this.name = name;
        this.versionName = versionName;
        // The creation time is taken from the clock here, so two identities built from the same
        // arguments differ only in this field. Equality ignores it.
        this.creationDate = new Date(System.currentTimeMillis());
        this.author = author;
        this.buildId = buildId;
    }

    /**
     * @throws IllegalArgumentException if the name + version does not produce a valid filename.
     *
     */

    public void validate() throws IllegalArgumentException
    {
        // The combined name must be usable as a bare file name. Rejecting separators first catches
        // "a/b-1.0"; the canonical-parent check then catches names like ".." that resolve outside
        // the working directory.
        String pathname = this.getFileSystemSafeName();

        if ( pathname.contains(":") ||
                pathname.contains("\\") ||
                pathname.contains("/") )
        {
            throw new IllegalArgumentException("Identity name does not make valid file name: " + pathname);
        }

        try
        {
            // Both sides are resolved relative to the current working directory, so the result
            // depends on where the process runs. I/O failure during resolution is reported as an
            // invalid name.
            if (! new File(pathname).getCanonicalFile().getParentFile().equals(new File(".").getCanonicalFile()))
                throw new IllegalArgumentException("Identity name does not make valid file name: " + pathname);
        }
        catch ( IOException e )
        {
            throw new IllegalArgumentException("Identity name does not make valid file name: " + pathname, e);
        }
    }

    /**
     * Constructs a Identity object from the various pieces needed.
     *
     * @param name
     * @param version
     */
    public Identity(String name, String version)
    {
        // An empty string is passed as the author, not null, so identities built this way always
        // marshal an author attribute.
        this(name, version, "");
    }

    /**
     * Constructs a Identity object from the various pieces needed.
     *
     * @param name
     * @param version
     */
    public Identity(String name, VersionName version)
    {
        this(name, version, "");
    }

    /**
     * Constructs a Identity object from a String. Assumes the String is in the
     * "familyid-version" format. If it's in a different format, this will not
     * work.
     *
     * @param nameVersion -
     *            the "familid-version" String
     */
    public Identity(String nameVersion)
    {
        // Splits on the last hyphen, so a name may itself contain hyphens: "my-cart-1.2.0" gives
        // name "my-cart" and version "1.2.0".
        this(parseName(nameVersion), parseVersion(nameVersion));
    }

    /**
     * @return The name portion of this Identity
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the Identity's version.
     */
    public String getVersion()
    {
        return this.versionName.toString();
    }

    /**
     * When a separate build id is set, it replaces any build id carried by the stored VersionName.
     * That affects equals, hashCode and ordering.
     */
    public VersionName getVersionName()
    {
        if ( this.buildId != null )
        {
            return VersionName.create(this.getVersion(), this.buildId);
        }
        return this.versionName;
    }

    public int getMajorVersionNumber()
    {
        return this.versionName.getVersionNumber(0);
    }

    public int getMinorVersionNumber()
    {
        return this.versionName.getVersionNumber(1);
    }

    public int getMicroVersionNumber()
    {
        return this.versionName.getVersionNumber(2);
    }

    public int getVersionNumber(int which)
    {
        return this.versionName.getVersionNumber(which);
    }

    public String getBuildId()
    {
        return this.buildId;
    }

    /**
     * The separate build id takes precedence; the one embedded in the version is used only when
     * none was given.
     */
    public String getVersionBuildId()
    {
        if ( this.buildId != null )
        {
            return this.buildId;
        }
        else
        {
            return this.versionName.getBuildId();
        }
    }

    public Date getCreationDate()
    {
        // Returns a copy so callers cannot alter this object's creation date through the returned
        // Date.
        return ObjectCloner.clone(this.creationDate);
    }

    public String getAuthor()
    {
        return this.author;
    }

    /**
     * @return the proper file name for this Identity.
     */
    public String getFileSystemSafeName()
    {
        return this.name + "-" + versionName.getFileSystemSafeName();
    }

    /**
     * @return the proper file name for a localization for this Identity.
     */
    public String getLocalizationFileSystemSafeName(Locale locale)
    {
        // The underscore is kept even for a null locale, giving "name_-version". Callers relying
        // on "name-version" need getFileSystemSafeName instead.
        String localeString = "_";
        if (locale != null)
        {
            localeString = localeString + locale.toString();
        }
        return this.name + localeString + "-" + versionName.getFileSystemSafeName();
    }

    /**
     * Gets the "identfying name" for this Identity. It's not the proper
     * file-system-safe name but one that's used to identify the Identity to
     * users and other things.
     *
     * @return the identfying name for this Identity.
     */
    public String getIdentfingName()
    {
        return getIdentfingName(this.name, this.getVersion());
    }

    @Override
    public boolean equals(Object obj)
    {
        // An exact class match is required, so a subclass instance never equals a plain Identity
        // even with the same name and version.
        if (obj == null || !obj.getClass().equals(this.getClass()))
        {
            return false;
        }
        Identity identity = (Identity)obj;
        // Versions are compared with compareTo rather than equals, so this relies on VersionName
        // ordering being zero exactly for equal versions.
        return this.getName().equals(identity.getName()) &&
                this.getVersionName().compareTo(identity.getVersionName()) == 0;
    }

    @Override
    public String toString()
    {
        return getIdentfingName();
    }

    public String getFullyQualifiedName()
    {
        // Appends the build id only when it was set separately. A build id carried inside the
        // version does not appear here.
        return (buildId == null ? this.getIdentfingName() : this.getIdentfingName() +" - " + buildId);
    }

    /**
     * Hash code is base on name and version.
     */
    @Override
    public int hashCode()
    {
        // This must agree with equals. Versions that compare equal must produce the same dotted
        // number string, or hashed collections will miss entries.
        return this.getName().hashCode() ^ this.getVersionName().getVersionNumbers(".").hashCode();
    }

    private static String parseName(String nameVersion)
    {
        // No hyphen gives index -1. substring(0, -1) then throws StringIndexOutOfBoundsException,
        // so the single-string constructor needs the "name-version" form.
        int index = nameVersion.lastIndexOf("-");
        return nameVersion.substring(0, index);
    }

    private static String parseVersion(String nameVersion)
    {
        // With no hyphen, index + 1 is 0 and the whole string is returned. The name parse fails
        // first anyway.
        int index = nameVersion.lastIndexOf("-");
        return nameVersion.substring(index + 1);
    }

    /**
     * Gets the "identfying name" for the given version of the named Identity.
     * It's not the proper file-system-safe name but one that's used to identify
     * the Identity to user and other things.
     *
     * @param name
     *            -
     * @param version
     *            -
     * @return the identfying name for the given Identity version.
     */
    public static String getIdentfingName(String name, String version)
    {
        StringBuffer idName = new StringBuffer(name);
        idName.append("-").append(version);
        return idName.toString();
    }

    /**
     * This method determines if the this identity came before the given identity.  This identity must have the same name as the given
     * identity.
     * @param id
     * @return True if this identity came before the given identity, false otherwise.
     */
    public boolean before(Identity id)
    {
        assert id != null;
        // Identities with different names are never ordered: both before and after return false
        // rather than throwing.
        if (this.getName().equals(id.getName()))
        {
            return this.getVersionName().compareTo(id.getVersionName()) < 0;
        }
        return false;
    }

    /**
     * This method determines if the this identity came after the given identity.  This identity must have the same name as the given
     * identity.
     * @param id
     * @return True if this identity came after the given identity, false otherwise.
     */
    public boolean after(Identity id)
    {
        assert id != null;
        if (this.getName().equals(id.getName()))
        {
            return this.getVersionName().compareTo(id.getVersionName()) > 0;
        }
        return false;
    }

    /**
     * Dumps the state to the given stream in a human readable form.
     *
     * @param os
     *            The stream to which the state will be written.
     * @param indent
     *            The indent to use on the left side of the information.
     */
    public void diagnosticSnapshot(PrintStream os, String indent)
    {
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
            // A null creation date, possible after unmarshalling without that attribute, throws
            // here. The catch then writes the stack trace instead of the remaining lines.
            os.print(this.creationDate.toString());
            os.print("\n");

            os.print(indent);
            os.print("Proper Name: ");
            os.print(this.getFileSystemSafeName());
            os.print("\n");

            os.print(indent);
            os.print("Identfing Name: ");
            os.print(this.getIdentfingName());
            os.print("\n");

        } catch ( Exception e ) {
            CAT.debug("Exception generating diagnosticSnapshot", e);
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print( CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }

        os.print("\n");
    }

    /**
     * Checks if the given identity matches this one exactly the same version including the build ids.
     * @param id
     * @return
     */
    public boolean exactlyMatches(Identity id)
    {
        // The identifying name ignores build ids in either form, so the separate build id is
        // compared explicitly. Null matches only null.
        boolean expr =  this.getIdentfingName().equals(id.getIdentfingName()) &&
                        (this.buildId == null ? id.getBuildId() == null : this.buildId.equals(id.getBuildId()));

        return expr;
    }


    public static Identity JiBX_cartridge_jibx_newinstance_1_0(Identity identity, UnmarshallingContext unmarshallingContext) throws JiBXException {
        if (identity == null) {
            identity = new Identity();
        }

        return identity;
    }

    public static Identity JiBX_cartridge_jibx_unmarshalAttr_1_0(Identity identity, UnmarshallingContext unmarshallingContext) throws JiBXException {
        unmarshallingContext.pushTrackedObject(identity);

        // Assigned directly, bypassing the constructor checks, so a document missing name or
        // version yields an Identity with null fields.
        identity.name = unmarshallingContext.attributeText(null, "name");

        String string = unmarshallingContext.attributeText(null,"version");
        // Absent attributes leave these fields null rather than failing the unmarshal.
        identity.versionName = string == null ? null : VersionName.deserializeVersionName(string);

        identity.buildId = unmarshallingContext.attributeText(null, "buildId", (String)null);

        string = unmarshallingContext.attributeText(null,"creation-date");
        identity.creationDate = string == null ? null : Utility.deserializeDateTime(string);

        identity.author = unmarshallingContext.attributeText(null, "author", (String)null);

        unmarshallingContext.popObject();

        return identity;
    }

    public void unmarshal(IUnmarshallingContext context) throws JiBXException {
        context.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Identity").unmarshal(this, context);
    }

    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.Identity";
    }

    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Identity identity, MarshallingContext marshallingContext) throws JiBXException {

        marshallingContext.pushObject(identity);

        MarshallingContext context = marshallingContext.attribute(0,"name",identity.name)
          .attribute(0,"version",VersionName.serializeVersionName(identity.versionName));

        // Optional attributes are written only when set, matching the null defaults used when
        // reading them back.
        if (identity.buildId != null) {
            context = context.attribute(0,"buildId",identity.buildId);
        }

        MarshallingContext contextAfterDate = context.attribute(0,"creation-date",Utility.serializeDateTime(identity.creationDate));

        if (identity.author != null) {
            contextAfterDate.attribute(0,"author",identity.author);
        }

        marshallingContext.popObject();
    }

    public void marshal(IMarshallingContext context) throws JiBXException {
        context.getMarshaller("com.raldaro.nitro.service.cartridge.api.Identity").marshal(this, context);
    }

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
}
