/*
 * Holds the single binding factory that links the cartridge classes to their access classes,
 * element names and namespaces. getInstance builds it on first call and returns the same object
 * afterwards. Each access class names this factory in pushNamespaces, so the namespace indexes it
 * writes tags with refer to this factory's tables. The constructor hands BindingFactoryBase
 * parallel pipe-separated lists in which position n describes the same mapped class in every list.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

public class JiBX_cartridge_jibxFactory extends BindingFactoryBase implements IBindingFactory {
  /**
   * Cached factory shared by all callers; null until getInstance first runs.
   */
  private static IBindingFactory m_inst;

  /**
   * Private, so getInstance is the only way to obtain the factory.
   */
  private JiBX_cartridge_jibxFactory() {
    // The mapped-class, unmarshaller, marshaller and element-name lists each hold 17 positions.
    // For example, Dependency is third in the class list, JiBX_cartridge_jibxDependency_access is
    // third in both access lists and "dependency" is third among the element names. Item's element
    // name is empty, consistent with its access class choosing a concrete mapping rather than
    // matching one tag. The last five classes have no entries in these lists. The namespace URI
    // and prefix arrays are parallel too, with "xml" and "xsi" at indexes 1 and 2.
    super("cartridge_jibx", 0,
        0, 
        getClassList(), 
        "com.raldaro.nitro.service.cartridge.api.Identity|......Relationship|......Dependency|......Incompatible|......Supersede|......Manifest|......Attribute|......Cartridge|......Component|......Item|......CartFile|......Blob|......ext.Binding|.......Adapter|......installer.InstallerManifest|.......InstallerInfo|.......InstallerInfo$AgentTypeInfo", 
        "com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxIdentity_access|......JiBX_cartridge_jibxRelationship_access|......JiBX_cartridge_jibxDependency_access|......JiBX_cartridge_jibxIncompatible_access|......JiBX_cartridge_jibxSupersede_access|......JiBX_cartridge_jibxManifest_access|......JiBX_cartridge_jibxAttribute_access|......JiBX_cartridge_jibxCartridge_access|......JiBX_cartridge_jibxComponent_access|......JiBX_cartridge_jibxItem_access|......JiBX_cartridge_jibxCartFile_access|......JiBX_cartridge_jibxBlob_access|||||", 
        "com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxIdentity_access|......JiBX_cartridge_jibxRelationship_access|......JiBX_cartridge_jibxDependency_access|......JiBX_cartridge_jibxIncompatible_access|......JiBX_cartridge_jibxSupersede_access|......JiBX_cartridge_jibxManifest_access|......JiBX_cartridge_jibxAttribute_access|......JiBX_cartridge_jibxCartridge_access|......JiBX_cartridge_jibxComponent_access|......JiBX_cartridge_jibxItem_access|......JiBX_cartridge_jibxCartFile_access|......JiBX_cartridge_jibxBlob_access|||||", 
        new String[] {
            "", 
            "http://www.w3.org/XML/1998/namespace", 
            "http://www.w3.org/2001/XMLSchema-instance"}, 
        new String[] {
            "", 
            "xml", 
            "xsi"}, 
        "identity|relationship|dependency|incompatible|supersede|manifest|attr|cartridge|component||file|blob|||||", 
        "\001\001\001\001\001\001\001\001\001\001\001\001\001\001\001\001\001", 
        null, 
        "com.raldaro.nitro.service.cartridge.api.Item|......|......Item.JiBX_cartridge_jibx_newinstance_1_0|||.......JiBX_cartridge_jibx_attrTest_1_0|.......JiBX_cartridge_jibx_unmarshalAttr_1_0|.......JiBX_cartridge_jibx_marshalAttr_1_0|||", 
        "\001", 
        "", 
        "", 
        "", 
        new String[] {}
    );
  }

  /**
   * Fixed identification values that the JiBX runtime can query from the factory.
   */
  public int getCompilerVersion() {
    return 196608;
  }

  public String getCompilerDistribution() {
    return "jibx_1_2_2";
  }

  /**
   * Returns -1 for any URI, so no type is resolved by URI through this factory.
   */
  public int getTypeIndex(String uri) {
    return -1;
  }

  /**
   * Creates the factory on the first call and returns that same instance on every later call.
   */
  public static IBindingFactory getInstance() {
    if (m_inst == null) {
      m_inst = new JiBX_cartridge_jibxFactory();
    }
    return m_inst;
  }

  /**
   * Class list passed first to the base constructor, covering the mapped classes, the access and
   * adapter classes, and those under ext and installer.
   */
  private static String getClassList() {
    return "com.raldaro.nitro.service.cartridge.api.Attribute|......Blob|......CartFile|......Cartridge|......CartridgeList|......Component|......Dependency|......Identity|......Incompatible|......Item|......JiBX_cartridge_jibxAttribute_access|......JiBX_cartridge_jibxBlob_access|......JiBX_cartridge_jibxCartFile_access|......JiBX_cartridge_jibxCartridge_access|......JiBX_cartridge_jibxComponent_access|......JiBX_cartridge_jibxDependency_access|......JiBX_cartridge_jibxFactory|......JiBX_cartridge_jibxIdentity_access|......JiBX_cartridge_jibxIncompatible_access|......JiBX_cartridge_jibxItem_access|......JiBX_cartridge_jibxManifest_access|......JiBX_cartridge_jibxMungeAdapter|......JiBX_cartridge_jibxRelationship_access|......JiBX_cartridge_jibxSupersede_access|......Manifest|......Relationship|......Supersede|......ext.Adapter|.......Binding|.......JiBX_adapter_extension_configAdapter_access|.......JiBX_adapter_extension_configBinding_access|.......JiBX_adapter_extension_configFactory|.......JiBX_cdt_configAdapter_access|.......JiBX_cdt_configBinding_access|.......JiBX_cdt_configFactory|......installer.InstallerInfo|.......InstallerInfo$AgentTypeInfo|.......InstallerManifest|.......JiBX_installer_deployer_jibxFactory|.......JiBX_installer_deployer_jibxInstallerInfo$AgentTypeInfo_access|.......JiBX_installer_deployer_jibxInstallerInfo_access|.......JiBX_installer_deployer_jibxInstallerManifest_access";
  }
}
