/*
 * Builds the single binding factory for the binding named cdt_config, the factory whose name both
 * JiBX_cdt_config access classes push as their namespace source. Its construction mirrors the
 * adapter_extension_config factory, but here ext.Binding maps to element cdt-config and
 * ext.Adapter to element adapter, each handled by the matching JiBX_cdt_config access class.
 * getInstance creates it on first call and returns that same instance afterwards.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

public class JiBX_cdt_configFactory extends BindingFactoryBase implements IBindingFactory  {
    
    /**
     * Null until the first getInstance call; afterwards the only instance handed out.
     */
    private static IBindingFactory m_inst;
    
    public int getCompilerVersion() {
        return 196608;
    }
    
    public String getCompilerDistribution() {
        return "jibx_1_2_2";
    }
    
    private JiBX_cdt_configFactory() {
        // The mapped class list uses the same dot shorthand as getClassList, so .......Adapter
        // after ......ext.Binding is com.raldaro.nitro.service.cartridge.api.ext.Adapter. Counting
        // pipes, the twelve empty entries before JiBX_cdt_configBinding_access put it at the
        // thirteenth position, opposite ext.Binding and cdt-config, and
        // JiBX_cdt_configAdapter_access opposite Adapter and adapter; the remaining three
        // positions stay empty.
        super("cdt_config",
            0,
            0,
            getClassList(),
            "com.raldaro.nitro.service.cartridge.api.Identity|......Relationship|......Dependency|......Incompatible|......Supersede|......Manifest|......Attribute|......Cartridge|......Component|......Item|......CartFile|......Blob|......ext.Binding|.......Adapter|......installer.InstallerManifest|.......InstallerInfo|.......InstallerInfo$AgentTypeInfo",
            "||||||||||||com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configBinding_access|.......JiBX_cdt_configAdapter_access|||",
            "||||||||||||com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configBinding_access|.......JiBX_cdt_configAdapter_access|||",
            new String[] {"", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance"},
            new String[] {"", "xml", "xsi"},
            "||||||||||||cdt-config|adapter|||",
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
        // Returns -1 whatever type name is given.
        return -1;
    }
    
    public static IBindingFactory getInstance() {
        if (m_inst == null) {
            // Runs the private constructor when no instance is stored yet.
            m_inst = new JiBX_cdt_configFactory();
        }
        return m_inst;
    }
    
    private static String getClassList() {
        // Each run of n leading dots repeats the previous entry up to its n-th dot. For example,
        // ".......JiBX_cdt_configFactory" after ".......JiBX_cdt_configBinding_access" becomes
        // com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory.
        StringBuffer buffer = new StringBuffer();
        buffer.append("com.raldaro.nitro.service.cartridge.api.Attribute|");
        buffer.append("......Blob|");
        buffer.append("......CartFile|");
        buffer.append("......Cartridge|");
        // CartridgeList appears here though it is not among the mapped classes passed to the
        // constructor.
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
        // Dropping back to six dots leaves ext and starts the installer package; seven-dot entries
        // below resolve under com.raldaro.nitro.service.cartridge.api.installer.
        buffer.append("......installer.InstallerInfo|");
        buffer.append(".......InstallerInfo$AgentTypeInfo|");
        buffer.append(".......InstallerManifest|");
        buffer.append(".......JiBX_installer_deployer_jibxFactory|");
        buffer.append(".......JiBX_installer_deployer_jibxInstallerInfo$AgentTypeInfo_access|");
        buffer.append(".......JiBX_installer_deployer_jibxInstallerInfo_access|");
        // No trailing pipe here, so splitting the string gives no empty last entry.
        buffer.append(".......JiBX_installer_deployer_jibxInstallerManifest_access");
        return buffer.toString();
    }
}
