package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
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
 *
 * This class uniquely identifies a deployment artifact using a name and version.
 *
 */
public class Identity implements IdentitySL, Serializable, IUnmarshallable, IMarshallable
{

     private static final long serialVersionUID = 1L;

     /**
      * The no-arg constructor leaves every field null so the JiBX unmarshaller can fill them from
      * attributes; name and version have no null check on that path.
      */
     private static final LogCategory CAT = LogCategory.getInstance(Identity.class);
     private String name;
     private VersionName versionName;
     protected String buildId;
     protected Date creationDate;
     protected String author;
     public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

     /**
     * Sets the name, using an empty string for null.
     *
     * @param name the name to set.
     */
     private void setName(String name) {
          if (name == null) {
               this.name = "";
          } else {
               this.name = name;
          }
     }

     Identity()
     {
          this.name = null;
          this.versionName = null;
          this.creationDate = null;
          this.author = null;
          this.buildId = null;
     }

     public Identity(String name, String version, String author)
     {
          this(name, VersionName.create(version), author);
     }

     public Identity(String name, VersionName versionName, String author)
     {
          this(name, versionName, null, author);
     }

     public Identity(String name, String version, String buildId, String author)
     {
          this(name, VersionName.create(version), buildId, author);
     }

     /**
      * Name and version are required here, so every public constructor yields an identity with a
      * non-null name and version; author and buildId may be null.
      */
     public Identity(String name, VersionName versionName, String buildId, String author)
     {
          if (name == null)
          {
               throw new IllegalArgumentException("Identity name must not be null.");
          }
          if (versionName == null)
          {
               throw new IllegalArgumentException("Identity version must not be null.");
          }

          this.name = name;
          this.versionName = versionName;
          // The creation date is taken at construction time, so two identities built from the same
          // arguments still differ in creation date, though equals ignores it.
          this.creationDate = new Date(System.currentTimeMillis());
          this.author = author;
          this.buildId = buildId;
     }

     public void validate() throws IllegalArgumentException
     {
          // Rejects names that would escape the current directory when used as a file name, for
          // example "a/b-1.0" or "..-1.0".
          String pathname = getFileSystemSafeName();
          if (pathname.contains(":") || pathname.contains("\\") || pathname.contains("/"))
          {
               throw new IllegalArgumentException("Identity name does not make valid file name: " + pathname);
          }
          try
          {
               // The canonical parent must be the working directory itself, which catches forms
               // like ".." that contain no separator character.
               if (!new File(pathname).getCanonicalFile().getParentFile().equals(new File(".").getCanonicalFile()))
               {
                    throw new IllegalArgumentException("Identity name does not make valid file name: " + pathname);
               }
          }
          catch (IOException e)
          {
               throw new IllegalArgumentException("Identity name does not make valid file name: " + pathname, e);
          }
     }

     public Identity(String name, String version)
     {
          // Author defaults to an empty string here, not null, so it is written out when
          // marshalled.
          this(name, version, "");
     }

     public Identity(String name, VersionName version)
     {
          this(name, version, "");
     }

     /**
      * Splits at the last hyphen, so "my-app-1.2" gives name "my-app" and version "1.2"; a string
      * with no hyphen makes parseName fail, because substring(0, -1) throws.
      */
     public Identity(String nameVersion)
     {
          this(parseName(nameVersion), parseVersion(nameVersion));
     }

     /**
     *
     * Get the name of the deployment artifact.
     *
     * @return The artifact name
     *
     */
     public String getName()
     {
          return name;
     }

     /**
     *
     * Get the version of the deployment artifact.
     *
     * @return The artifact version
     *
     */
     public String getVersion()
     {
          return versionName.toString();
     }

     /**
     * Get versionName
     *
     * @return the versionName.
     */
    public VersionName getVersionName()
    {
        // When a separate buildId is set, a new VersionName carrying it is built on every call, so
        // callers should not rely on getting the same instance back.
        if (buildId != null)
        {
            return VersionName.create(getVersion(), buildId);
        }
        else
        {
            return versionName;
        }
    }

    /**
     * Get the major version number in the version.
     *
     * @return The major version number
     */
    public int getMajorVersionNumber()
    {
        return versionName.getVersionNumber(0);
    }

    /**
     * Get the minor version number in the version.
     *
     * @return The minor version number
     */
    public int getMinorVersionNumber()
    {
        return versionName.getVersionNumber(1);
    }

    /**
     * Get the micro version number in the version.
     *
     * @return The micro version number
     */
    public int getMicroVersionNumber()
    {
        return versionName.getVersionNumber(2);
    }

    /**
     * Get the version number in the version.
     *
     * @return The indicated version number
     */
    public int getVersionNumber(int which)
    {
        return versionName.getVersionNumber(which);
    }

    /**
     * Get buildId
     *
     * @return the buildId.
     */
    public String getBuildId()
    {
        return buildId;
    }

    /**
     * The identity's own buildId takes precedence over any build id embedded in the version name.
     */
    public String getVersionBuildId()
    {
        if (buildId != null)
        {
            return buildId;
        }
        else
        {
            return versionName.getBuildId();
        }
    }

    /**
     *
     * Gets the creation date of this deployment artifact.
     *
     * @return The creation date
     *
     */
     public Date getCreationDate()
     {
          // Returns a copy so callers cannot change the stored date.
          return ObjectCloner.clone(creationDate);
     }

     /**
     *
     * Gets the name of the deployment artifact creator.
     *
     * @return The name of the author who built the deployment artifact
     *
     */
     public String getAuthor()
     {
          return author;
     }

     /**
     *
     * @return The OS FilesystemSafe name (name-version, with the version made file system safe)
     */
     public String getFileSystemSafeName()
     {
          return name + "-" + versionName.getFileSystemSafeName();
     }

     /**
      *
      * @return The OS FilesystemSafe name (name_locale-version, with the version made file system safe)
      */
     public String getLocalizationFileSystemSafeName(Locale locale)
     {
          // The underscore is always added, so a null locale gives "name_-version".
          String localeString = "_";
          if (locale != null)
          {
               localeString += locale.toString();
          }
          return name + localeString + "-" + versionName.getFileSystemSafeName();
     }

     /**
     *
     * @return Name + version
     */
     public String getIdentfingName()
     {
          return getIdentfingName(name, getVersion());
     }

     /**
     *
     * Returns boolean indicating whether this object equals the supplied object or not.
     *
     * @param obj
     *        The object reference to compare
     *
     * @return <code>true</code> If this object equals the supplied object reference
     *
     * <code>false</code> If this object does not equal the supplied object reference
     */
     @Override
     public boolean equals(Object obj)
     {
          // Exact class match, so an Identity never equals an instance of a subclass. Author,
          // creation date and buildId are ignored; buildId is only compared through
          // getVersionName.
          if (obj != null && obj.getClass().equals(getClass()))
          {
               Identity identity = (Identity) obj;

               return getName().equals(identity.getName()) && getVersionName().compareTo(identity.getVersionName()) == 0;
          }
          return false;
     }

     @Override
     public String toString()
     {
          return getIdentfingName();
     }

     public String getFullyQualifiedName()
     {
          return buildId == null ? getIdentfingName() : getIdentfingName() + " - " + buildId;
     }

     @Override
     public int hashCode()
     {
          // Hashes only the dotted version numbers, so any versions that compare equal must
          // produce the same numbers for the equals and hashCode contract to hold.
          return getName().hashCode() ^ getVersionName().getVersionNumbers(".").hashCode();
     }

     /**
     *
     * Extract the name from the identifying name string.
     *
     * @param nameVersion identifying name string
     *
     * @return The extracted name
     *
     */
     private static String parseName(String nameVersion)
     {
          // If there is no hyphen, lastIndexOf returns -1 and substring throws.
          int index = nameVersion.lastIndexOf("-");
          return nameVersion.substring(0, index);
     }

     /**
     *
     * Extract the version from the identifying name string.
     *
     * @param nameVersion identifying name string
     *
     * @return The extracted version
     *
     */
     private static String parseVersion(String nameVersion)
     {
          // If there is no hyphen, index + 1 is 0 and the whole string comes back as the version.
          int index = nameVersion.lastIndexOf("-");
          return nameVersion.substring(index + 1);
     }

     public static String getIdentfingName(String name, String version)
     {
          StringBuffer idName = new StringBuffer(name);
          idName.append("-").append(version);
          return idName.toString();
     }

     /**
     * Method to determine whether this Identity has a version before the given Identity.
     * Identities are only comparable if their names are identical.
     *
     * @param id The Identity whose precedence to test
     * @return true only if the two Identities have the same name and this one has a lesser version.
     */
     public boolean before(final Identity id)
     {
          // Different names always give false, so before and after can both be false for two
          // unequal identities.
          assert id != null;
          if (getName().equals(id.getName()))
          {
               return getVersionName().compareTo(id.getVersionName()) < 0;
          }
          return false;
     }

     /**
     * Method to determine whether this Identity has a version after the given Identity.
     * Identities are only comparable if their names are identical.
     *
     * @param id The Identity whose precedence to test
     * @return true only if the two Identities have the same name and this one has a greater version.
     */
     public boolean after(final Identity id)
     {
          assert id != null;
          if (getName().equals(id.getName()))
          {
               return getVersionName().compareTo(id.getVersionName()) > 0;
          }
          return false;
     }

     /**
     *
     * Method diagnosticSnapshot
     *
     * @param os The output stream where to print diagnostics
     * @param indent The spaces of indent to print the diagnostic output.
     */
     public void diagnosticSnapshot(PrintStream os, String indent)
     {
          try
          {
               os.print(indent);
               os.print("Identity:\n");

               os.print(indent);
               os.print("Name: ");
               os.print(name);
               os.print("\n");

               os.print(indent);
               os.print("Version: ");
               os.print(versionName);
               os.print("\n");

               os.print(indent);
               os.print("Author: ");
               os.print(author);
               os.print("\n");

               os.print(indent);
               os.print("Creation Date: ");
               // A null creationDate throws here; the catch prints the exception instead of
               // propagating it.
               os.print(creationDate.toString());
               os.print("\n");

               os.print(indent);
               os.print("Proper Name: ");
               os.print(this.getFileSystemSafeName());
               os.print("\n");

               os.print(indent);
               os.print("Identfing Name: ");
               os.print(this.getIdentfingName());
               os.print("\n");
          }
          catch (Exception e)
          {
               CAT.debug("Exception generating diagnosticSnapshot", e);
               os.print("Exception generating diagnosticSnapshot: " + e + "\n");
               os.print(CartridgeUtil.getStackTrace(e));
               os.print("\n\n");
          }
          os.print("\n");
     }

    /**
     * Stricter than equals: the identifying names must be equal as strings, and the buildIds must
     * both be null or equal.
     */
    public boolean exactlyMatches(Identity id)
    {
        return this.getIdentfingName().equals(id.getIdentfingName()) && (this.buildId == null ? id.getBuildId() == null : this.buildId.equals(id.getBuildId()));
    }
    public static Identity JiBX_cartridge_jibx_newinstance_1_0(Identity instance, UnmarshallingContext ctx) throws JiBXException {
     if (instance==null) {
      instance = new Identity();
     }
     return instance;
    }


    public static Identity JiBX_cartridge_jibx_unmarshalAttr_1_0(Identity instance, UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(instance);
        instance.name = ctx.attributeText(null, "name");
        String vntext1 = ctx.attributeText(null, "version");
        // Version and creation date are optional when reading, so an unmarshalled identity may
        // have null fields that the constructors would reject.
        instance.versionName = vntext1 == null ? null : VersionName.deserializeVersionName(vntext1);
        instance.buildId = ctx.attributeText(null, "buildId", null);
        String vntext2 = ctx.attributeText(null, "creation-date");
        instance.creationDate = vntext2 == null ? null : Utility.deserializeDateTime(vntext2);
        instance.author = ctx.attributeText(null, "author", null);
        ctx.popObject();
        return instance;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Identity").unmarshal(this,ctx);
     
    }

    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.cartridge.api.Identity";
    }

    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Identity instance, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(instance);
        ctx
            .attribute(0 , "name", instance.name)
            .attribute(0 , "version", VersionName.serializeVersionName(instance.versionName));
        // Absent buildId and author are left out of the output rather than written as empty
        // attributes.
        if (instance.buildId != null)
        {
            ctx.attribute(0 , "buildId", instance.buildId);
        }
        ctx
            .attribute(0 , "creation-date", Utility.serializeDateTime(instance.creationDate));
        if (instance.author != null)
        {
            ctx.attribute(0 , "author", instance.author);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Identity").marshal(this,ctx);
     
    }


}
