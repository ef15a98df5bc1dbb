/*
 * Builds the one binding factory that the JiBX runtime uses for the binding named
 * adapter_extension_config. Everything it knows is passed once to the BindingFactoryBase
 * constructor as pipe-separated strings whose entries line up by position, plus a full class list
 * from getClassList. Of the mapped classes, only ext.Binding and ext.Adapter are given marshaller
 * and unmarshaller classes and element names. Callers obtain the factory through getInstance,
 * since the constructor is private.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

public class JiBX_adapter_extension_configFactory extends BindingFactoryBase implements IBindingFactory  {
    
    /**
     * Holds the sole instance; it stays null until getInstance first runs, then the same object
     * keeps being returned.
     */
    private static IBindingFactory m_inst;
    
    public int getCompilerVersion() {
        return 196608;
    }
    
    public String getCompilerDistribution() {
        return "jibx_1_2_2";
    }
    
    private JiBX_adapter_extension_configFactory() {
        // Entries in the pipe-separated lists share positions: of the 17 mapped classes, the
        // thirteenth (ext.Binding) pairs with JiBX_adapter_extension_configBinding_access as both
        // marshaller and unmarshaller and with element name ext-config. The fourteenth (written
        // .......Adapter and so resolved inside ext) pairs with
        // JiBX_adapter_extension_configAdapter_access and element adapter; every other position is
        // empty. Namespace index 0 is the empty namespace, with xml and xsi at 1 and 2.
        super("adapter_extension_config",
            0,
            0,
            getClassList(),
            "com.raldaro.nitro.service.cartridge.api.Identity|......Relationship|......Dependency|......Incompatible|......Supersede|......Manifest|......Attribute|......Cartridge|......Component|......Item|......CartFile|......Blob|......ext.Binding|.......Adapter|......installer.InstallerManifest|.......InstallerInfo|.......InstallerInfo$AgentTypeInfo",
            "||||||||||||com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configBinding_access|.......JiBX_adapter_extension_configAdapter_access|||",
            "||||||||||||com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configBinding_access|.......JiBX_adapter_extension_configAdapter_access|||",
            new String[] {"", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance"},
            new String[] {"", "xml", "xsi"},
            "||||||||||||ext-config|adapter|||",
            "\001\001\001\001\001\001\001\001\001\001\001\001\001\001\001\001\001",
            null,
            "",
            "",
            "",
            "",
            "",
            new String[] {}
        );
    }
    
    public int getTypeIndex(final String type) {
        // Gives -1 for any type name, so no type is found by name through this factory.
        return -1;
    }
    
    public static IBindingFactory getInstance() {
        if (m_inst == null) {
            // The private constructor runs only here, when no instance has been stored yet.
            m_inst = new JiBX_adapter_extension_configFactory();
        }
        return m_inst;
    }
    
    /**
     * Leading dots reuse the previous name: n dots stand for that name up to and including its
     * n-th dot. So "......Blob" after "com.raldaro.nitro.service.cartridge.api.Attribute" means
     * com.raldaro.nitro.service.cartridge.api.Blob, and ".......Binding" after "......ext.Adapter"
     * means com.raldaro.nitro.service.cartridge.api.ext.Binding.
     */
    private static String getClassList() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("com.raldaro.nitro.service.cartridge.api.Attribute|");
        buffer.append("......Blob|");
        buffer.append("......CartFile|");
        buffer.append("......Cartridge|");
        buffer.append("......CartridgeList|");
        buffer.append("......Component|");
        buffer.append("......Dependency|");
        buffer.append("......Identity|");
        buffer.append("......Incompatible|");
        buffer.append("......Item|");
        buffer.append("......JiBX_cartridge_jibxAttribute_access|");
        buffer.append("......JiBX_cartridge_jibxBlob_access|");
        buffer.append("......JiBX_cartridge_jibxCartFile_access|");
        buffer.append("......JiBX_cartridge_jibxCartridge_access|");
        buffer.append("......JiBX_cartridge_jibxComponent_access|");
        buffer.append("......JiBX_cartridge_jibxDependency_access|");
        buffer.append("......JiBX_cartridge_jibxFactory|");
        buffer.append("......JiBX_cartridge_jibxIdentity_access|");
        buffer.append("......JiBX_cartridge_jibxIncompatible_access|");
        buffer.append("......JiBX_cartridge_jibxItem_access|");
        buffer.append("......JiBX_cartridge_jibxManifest_access|");
        buffer.append("......JiBX_cartridge_jibxMungeAdapter|");
        buffer.append("......JiBX_cartridge_jibxRelationship_access|");
        buffer.append("......JiBX_cartridge_jibxSupersede_access|");
        buffer.append("......Manifest|");
        buffer.append("......Relationship|");
        buffer.append("......Supersede|");
        buffer.append("......ext.Adapter|");
        buffer.append(".......Binding|");
        buffer.append(".......JiBX_adapter_extension_configAdapter_access|");
        buffer.append(".......JiBX_adapter_extension_configBinding_access|");
        buffer.append(".......JiBX_adapter_extension_configFactory|");
        buffer.append(".......JiBX_cdt_configAdapter_access|");
        buffer.append(".......JiBX_cdt_configBinding_access|");
        buffer.append(".......JiBX_cdt_configFactory|");
        // Six dots keep com.raldaro.nitro.service.cartridge.api. and add the installer package, so
        // the seven-dot entries after it, such as .......InstallerManifest, resolve under
        // com.raldaro.nitro.service.cartridge.api.installer.
        buffer.append("......installer.InstallerInfo|");
        buffer.append(".......InstallerInfo$AgentTypeInfo|");
        buffer.append(".......InstallerManifest|");
        buffer.append(".......JiBX_installer_deployer_jibxFactory|");
        buffer.append(".......JiBX_installer_deployer_jibxInstallerInfo$AgentTypeInfo_access|");
        buffer.append(".......JiBX_installer_deployer_jibxInstallerInfo_access|");
        // The last entry has no trailing pipe, so the list ends on a class name rather than an
        // empty entry.
        buffer.append(".......JiBX_installer_deployer_jibxInstallerManifest_access");
        return buffer.toString();
    }
}
