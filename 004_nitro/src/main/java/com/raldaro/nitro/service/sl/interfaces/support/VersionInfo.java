/*
 * Records the versions of the server, the WCF library, the JVM and the operating system, and
 * converts them to and from XML through JiBX marshalling contexts. The constructor fills every
 * field from the running process, so a new instance describes the local environment. Unmarshalling
 * then overwrites each field from XML elements in a fixed order. Marshalling writes the non-null
 * fields in that same order.
 */
package com.raldaro.nitro.service.sl.interfaces.support;

import com.raldaro.common.util.SysInfo;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.wcf.core.util.Version;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class VersionInfo
{
    
    
    private String serverBuild;
    private String serverVersion;
    private String wcfBuild;
    private String wcfVersion;
    private String jvmName;
    private String jvmVendor;
    private String jvmVersion;
    private String osName;
    private String osVersion;
    private String osPatch;
    private String osArch;

    /**
     * Reads each value when the object is built. System.getProperty returns null for an unset key,
     * for example when the JVM defines no sun.os.patch.level. Such nulls are later skipped by the
     * marshal method.
     */
    public  VersionInfo()
    {
        serverVersion = ServerVersion.CURRENT.getVersion();
        serverBuild = ServerVersion.getBuild();
        wcfVersion = Version.getVersion();
        wcfBuild = Version.getBuild();
        jvmVendor = SysInfo.getJVMVendor();
        jvmName = SysInfo.getJVMName();
        jvmVersion = SysInfo.getVendorJVMVersion();
        osName = System.getProperty("os.name");
        osVersion = System.getProperty("os.version");
        osPatch = System.getProperty("sun.os.patch.level");
        osArch = System.getProperty("os.arch");

    }

    public String getServerBuild()
    {
        return serverBuild;
    }

    /**
     * Only the server and WCF fields have setters. The JVM and OS fields change only through
     * construction or unmarshalling.
     */
    public void setServerBuild(String foglightBuild)
    {
        serverBuild = foglightBuild;
    }

    public String getServerVersion()
    {
        return serverVersion;
    }

    public void setServerVersion(String foglightVersion)
    {
        serverVersion = foglightVersion;
    }

    public String getWcfBuild()
    {
        return wcfBuild;
    }

    public void setWcfBuild(String wcfBuild)
    {
        this.wcfBuild = wcfBuild;
    }

    public String getWcfVersion()
    {
        return wcfVersion;
    }

    public void setWcfVersion(String wcfVersion)
    {
        this.wcfVersion = wcfVersion;
    }

    public String getJvmName()
    {
        return jvmName;
    }

    public String getJvmVendor()
    {
        return jvmVendor;
    }

    public String getJvmVersion()
    {
        return jvmVersion;
    }

    public String getOsArch()
    {
        return osArch;
    }

    public String getOsName()
    {
        return osName;
    }

    public String getOsPatch()
    {
        return osPatch;
    }

    public String getOsVersion()
    {
        return osVersion;
    }
    	
	/**
	 * Creates the instance that JiBX unmarshals into. Because it calls the public constructor, the
	 * fields hold the local host's values until the unmarshal method replaces them.
	 */
	public static VersionInfo JiBX_support_jibx_newinstance_1_0( UnmarshallingContext ctx) throws JiBXException {
		VersionInfo instance = new VersionInfo();
		return instance;
	}
	
	/**
	 * Reads the eleven elements, with no namespace, in this exact order from server-version to
	 * os-arch. This is the order the marshal method writes them. Pushing this object first lets
	 * the context track which object is being filled.
	 */
	public final VersionInfo JiBX_support_jibx_unmarshal_1_0( UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject( this);
    	this.serverVersion = ctx.parseElementText( null, "server-version", null);
    	this.serverBuild = ctx.parseElementText( null, "server-build", null);
    	this.wcfVersion = ctx.parseElementText( null, "wcf-version", null);
    	this.wcfBuild = ctx.parseElementText( null, "wcf-build", null);
    	this.jvmVendor = ctx.parseElementText( null, "jvm-vendor", null);
    	this.jvmName = ctx.parseElementText( null, "jvm-name", null);
    	this.jvmVersion = ctx.parseElementText( null, "jvm-version", null);
    	this.osName = ctx.parseElementText( null, "os-name", null);
    	this.osVersion = ctx.parseElementText( null, "os-version", null);
    	this.osPatch = ctx.parseElementText( null, "os-patch", null);
    	this.osArch = ctx.parseElementText( null, "os-arch", null);
    	// Pops the object pushed on entry, so the context's object stack stays balanced for the
    	// enclosing binding.
    	ctx.popObject();
    	return this;
    }
	
	
    /**
     * Writes elements in the order the unmarshal method reads them and skips each null field. An
     * unset property, such as the OS patch level, therefore produces no element at all rather than
     * an empty one.
     */
    public final void JiBX_support_jibx_marshal_1_0( MarshallingContext ctx) throws JiBXException {
    	ctx.pushObject( this);
    	if( this.serverVersion != null) {
	    	ctx.element( 0, "server-version", this.serverVersion);
    	}
    	if( this.serverBuild != null) {
	    	ctx.element( 0, "server-build", this.serverBuild);
    	}
    	if( this.wcfVersion != null) {
	    	ctx.element( 0, "wcf-version", this.wcfVersion);
    	}
    	if( this.wcfBuild != null) {
	    	ctx.element( 0, "wcf-build", this.wcfBuild);
    	}
    	if( this.jvmVendor != null) {
	    	ctx.element( 0, "jvm-vendor", this.jvmVendor);
    	}
    	if( this.jvmName != null) {
	    	ctx.element( 0, "jvm-name", this.jvmName);
    	}
    	if( this.jvmVersion != null) {
	    	ctx.element( 0, "jvm-version", this.jvmVersion);
    	}
    	if( this.osName != null) {
	    	ctx.element( 0, "os-name", this.osName);
    	}
    	if( this.osVersion != null) {
	    	ctx.element( 0, "os-version", this.osVersion);
    	}
    	if( this.osPatch != null) {
	    	ctx.element( 0, "os-patch", this.osPatch);
    	}
    	if( this.osArch != null) {
	    	ctx.element( 0, "os-arch", this.osArch);
    	}
    	ctx.popObject();
    }
    
	
}
