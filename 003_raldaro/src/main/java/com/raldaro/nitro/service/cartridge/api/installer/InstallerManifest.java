/*
 * Holds the list of InstallerInfo entries read from a cartridge's deployer manifest and converts
 * it to and from XML through the JiBX runtime. On unmarshalling, a cartridge adapter reads the
 * entries into a collection, and the collection it returns becomes the list; on marshalling, the
 * same adapter writes the list back. Entries are kept as parsed, so normalize and
 * normalizeAgentTypes must run on each one before its platform or agent-type values are relied on.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents a collection of installer descriptions from cartridge deployer.xml file
 */
public class InstallerManifest implements IUnmarshallable, IMarshallable {
    /**
     * getInstallerList returns this same list object rather than a copy, so caller changes to it
     * show in the manifest and in later marshalling.
     */
    protected ArrayList<InstallerInfo> installerList;

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxFactory|";

    /**
     * Starts with an empty list, so addInstallerInfo and getInstallerList work before any
     * unmarshalling.
     */
    public InstallerManifest() {
        installerList = new ArrayList<InstallerInfo>();
    }

    public ArrayList<InstallerInfo> getInstallerList() {
        return installerList;
    }
    
    public void addInstallerInfo(InstallerInfo installer) {
        installerList.add(installer);
    }

    public static InstallerManifest JiBX_installer_deployer_jibx_newinstance_1_0(InstallerManifest instance,
            UnmarshallingContext context) throws JiBXException {
        if (instance == null) {
            instance = new InstallerManifest();
        }
        return instance;
    }

    public static InstallerManifest JiBX_installer_deployer_jibx_unmarshal_1_0(InstallerManifest instance,
            UnmarshallingContext context) throws JiBXException {
        context.pushTrackedObject(instance);
        // The current list goes to the adapter as its starting collection, and the collection it
        // returns replaces the field; a list obtained earlier from getInstallerList may therefore
        // not be the one now held.
        instance.installerList = JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_unmarshal_1_4(
                JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(instance.installerList, context), context);
        context.popObject();
        return instance;
    }

    public void unmarshal(IUnmarshallingContext context) throws JiBXException {
        context.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest").unmarshal(this, context);
    }

    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest";
    }

    public static void JiBX_installer_deployer_jibx_marshal_1_0(InstallerManifest instance, MarshallingContext context)
            throws JiBXException {
        context.pushObject(instance);
        // No start or end tag is written here; the adapter writes every entry of the list.
        JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_marshal_1_4(instance.installerList, context);
        context.popObject();
    }

    public void marshal(IMarshallingContext context) throws JiBXException {
        context.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest").marshal(this, context);
    }
}
