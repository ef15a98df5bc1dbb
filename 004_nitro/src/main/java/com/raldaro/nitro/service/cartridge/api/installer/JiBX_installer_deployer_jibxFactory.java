package com.raldaro.nitro.service.cartridge.api.installer;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Compiled binding factory class. This code is machine generated - do
 * not edit!
 */
public class JiBX_installer_deployer_jibxFactory implements IBindingFactory {
    
    /** Singleton instance of JiBX_installer_deployer_jibxFactory binding factory. */
    private static IBindingFactory m_inst;
    
    /** Compiled marshaller classes. */
    private String[] m_marshallers;
    
    /** Compiled unmarshaller classes. */
    private String[] m_unmarshallers;
    
    /** Mapped class names. */
    private String[] m_classes;
    
    /** Namespaces used in binding. */
    private String[] m_uris;
    
    /** Prefixes used in binding. */
    private String[] m_prefixes;
    
    /** Global element names. */
    private String[] m_globalNames;
    
    /** Global element namespaces. */
    private String[] m_globalUris;
    
    /** ID attribute names. */
    private String[] m_idNames;
    
    /**
     * Constructor. Initializes all data need for instantiating objects and for
     * marshalling and unmarshalling.
     */
    private JiBX_installer_deployer_jibxFactory ()
    {
        // only the installer manifest and installer info entries have
        // marshaller/unmarshaller classes in this binding
        m_unmarshallers = new String[155];
        // Slots 17 and 18 must stay equal to the positions of InstallerManifest and InstallerInfo
        // in m_classes, since the runtime pairs the class name table with these arrays by index.
        // Inserting or removing a class name ahead of them shifts every later index and leaves
        // these handlers attached to the wrong class.
        m_unmarshallers[17] = "com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxInstallerManifest_access";
        m_unmarshallers[18] = "com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxInstallerInfo_access";
        // The marshaller table mirrors the unmarshaller table slot for slot, with the same length
        // of 155 and the same two handlers, so one access class writes and reads each element.
        m_marshallers = new String[155];
        m_marshallers[17] = "com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxInstallerManifest_access";
        m_marshallers[18] = "com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxInstallerInfo_access";
        
        // set up object class names
        m_classes = new String[] { "com.raldaro.nitro.service.cartridge.api.Identity",
        "com.raldaro.nitro.service.cartridge.api.Relationship",
        "com.raldaro.nitro.service.cartridge.api.Dependency",
        "com.raldaro.nitro.service.cartridge.api.Incompatible",
        "com.raldaro.nitro.service.cartridge.api.Supersede",
        "com.raldaro.nitro.service.cartridge.api.Manifest",
        "com.raldaro.nitro.service.cartridge.api.Attribute",
        "com.raldaro.nitro.service.cartridge.api.Cartridge",
        "com.raldaro.nitro.service.cartridge.api.Component",
        "com.raldaro.nitro.service.cartridge.api.Item",
        "com.raldaro.nitro.service.cartridge.api.CartFile",
        "com.raldaro.nitro.service.cartridge.api.Blob",
        "com.raldaro.nitro.service.cartridge.api.BindingItem",
        "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem",
        "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem",
        "com.raldaro.nitro.service.cartridge.api.ext.Binding",
        "com.raldaro.nitro.service.cartridge.api.ext.Adapter",
        "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest",
        "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo",
        "com.raldaro.nitro.service.reporting.ReportDefinitions",
        "com.raldaro.nitro.service.reporting.ReportDefinitionImpl",
        "com.raldaro.nitro.service.reporting.ReportParameterImpl",
        "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript",
        "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation",
        "com.raldaro.nitro.service.security.auth.SecUser",
        "com.raldaro.nitro.service.security.auth.base.BaseSecUser",
        "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig",
        "com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig",
        "com.raldaro.nitro.service.security.auth.SecGroup",
        "com.raldaro.nitro.service.security.auth.base.BaseSecGroup",
        "com.raldaro.nitro.service.security.auth.SecRole",
        "com.raldaro.nitro.service.security.auth.base.BaseSecRole",
        "com.raldaro.nitro.service.security.auth.SecGroupNesting",
        "com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting",
        "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm",
        "com.raldaro.nitro.service.security.jibx.SecUserObjectPerm",
        "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation",
        "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation",
        "com.raldaro.nitro.service.security.jibx.SecUserRoleRelation",
        "com.raldaro.nitro.service.security.auth.SecObject",
        "com.raldaro.nitro.service.security.auth.base.BaseSecObject",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField",
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage",
        "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration",
        "com.raldaro.nitro.service.rule.rule.SimpleRule",
        "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily",
        "com.raldaro.nitro.service.rule.rule.UtilityRule",
        "com.raldaro.nitro.service.rule.rule.Rule",
        "com.raldaro.nitro.service.rule.rule.FiringStrategy",
        "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy",
        "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy",
        "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy",
        "com.raldaro.nitro.service.rule.expression.Expression",
        "com.raldaro.nitro.service.rule.expression.Message",
        "com.raldaro.nitro.service.rule.expression.RegistryVariableReference",
        "com.raldaro.nitro.service.rule.expression.VariableReference",
        "com.raldaro.nitro.service.rule.rule.Severity",
        "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity",
        "com.raldaro.nitro.service.rule.rule.ConditionalSeverity",
        "com.raldaro.nitro.service.action.ActionHandler",
        "com.raldaro.nitro.service.schedule.Schedule",
        "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl",
        "com.raldaro.nitro.service.schedule.TimePeriodSchedule",
        "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule",
        "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule",
        "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule",
        "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule",
        "com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule",
        "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule",
        "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule",
        "com.raldaro.nitro.service.schedule.CalendarBasedSchedule",
        "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule",
        "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule",
        "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule",
        "com.raldaro.nitro.service.schedule.CompoundSchedule",
        "com.raldaro.nitro.service.schedule.UnionSchedule",
        "com.raldaro.nitro.service.schedule.AllInclusiveSchedule",
        "com.raldaro.nitro.service.schedule.NamedScheduleReference",
        "com.raldaro.nitro.service.schedule.OffsetSchedule",
        "com.raldaro.nitro.service.derivation.DerivationDefinition",
        "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition",
        "com.raldaro.nitro.service.derivation.DerivationCalculation",
        "com.raldaro.nitro.service.persistence.config.impl.ViewImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView",
        "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl",
        "com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl",
        "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle",
        "com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod",
        "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema",
        "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView",
        "com.raldaro.nitro.service.persistence.config.impl.TableImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.Column",
        "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl",
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping",
        "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl",
        "com.raldaro.nitro.service.registry.RegistryVariable",
        "com.raldaro.nitro.service.registry.RegistryValue",
        "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue",
        "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue",
        "com.raldaro.nitro.service.registry.PerformanceCalendar",
        "com.raldaro.nitro.service.registry.IndirectValue",
        "com.raldaro.nitro.service.registry.RegistryReferenceValue",
        "com.raldaro.nitro.service.registry.ScriptValue",
        "com.raldaro.nitro.service.registry.PasswordValue",
        "com.raldaro.nitro.service.config.model.common.PersistableConfigModel",
        "com.raldaro.nitro.service.config.model.agent.fgl4.Asp",
        "com.raldaro.nitro.service.config.model.agent.fgl4.Structure",
        "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList",
        "com.raldaro.nitro.service.config.model.agent.fgl4.Row",
        "com.raldaro.nitro.service.threshold.impl.ThresholdImpl",
        "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl",
        "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl",
        "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl",
        "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl",
        "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl",
        "com.raldaro.nitro.service.baseline.BaselineConfigEntry",
        "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property",
        "com.raldaro.nitro.service.reporting.ScheduledReportImpl",
        "com.raldaro.nitro.service.scripting.PersistableScript",
        "com.raldaro.nitro.service.scripting.named.NamedScriptImpl",
        "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl",
        "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl",
        "com.raldaro.nitro.service.scripting.named.ScriptAnnotationContainerImpl",
        "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl",
        "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl",
        "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl",
        "com.raldaro.nitro.service.model.ModelAssociationImpl",
        "com.raldaro.nitro.service.model.PropertyFormulaImpl",
        "com.raldaro.nitro.service.model.ModelQueryImpl",
        "com.raldaro.nitro.service.model.ConstantValueImpl",
        "com.raldaro.nitro.service.model.TopologyQueryImpl",
        "com.raldaro.nitro.service.model.CriteriaQueryImpl",
        "com.raldaro.nitro.service.model.QueryCriterionImpl",
        "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl",
        "com.raldaro.nitro.service.auditing.AuditingLog",
        "com.raldaro.nitro.service.auditing.AuditingRecord",
        "com.raldaro.nitro.service.sl.impl.support.SupportBundle" };
        
        // set up basic tables with namespace information for binding
        m_uris = new String[] { "", "http://www.w3.org/XML/1998/namespace",
        "http://www.w3.org/2001/XMLSchema-instance" };
        // One prefix is given for each namespace URI; the index of a prefix follows the index of
        // its URI.
        m_prefixes = new String[] { "", "xml", "xsi" };
        
        // create global element name and namespace tables
        m_globalNames = new String[155];
        // The global name and namespace tables share the index scheme of m_classes. Slot 17 holds
        // the "installers" root for InstallerManifest and slot 18 the "installer" element for
        // InstallerInfo; every other slot stays null and is never matched as a root element.
        m_globalNames[17] = "installers";
        m_globalNames[18] = "installer";
        m_globalUris = new String[155];
        // Both global elements use the no-namespace form, matching the null namespace argument the
        // access classes pass to isAt and the parse calls; giving either a URI here would stop the
        // unmarshalling context from recognising the unqualified "installers" and "installer"
        // tags.
        m_globalUris[17] = null;
        m_globalUris[18] = null;
        
        // create ID name tables (none)
        m_idNames = null;
    }
    
    /**
     * Create marshalling context instance.
     * 
     * @return context
     */
    public IMarshallingContext createMarshallingContext ()
    {
        // The context takes these arrays as given, so changing them after a context exists alters
        // the behaviour of that context too; the getters below hand out the same shared arrays.
        return new MarshallingContext( m_classes, m_marshallers, m_uris, this );
    }
    
    /**
     * Create unmarshalling context instance.
     * 
     * @return context
     */
    public IUnmarshallingContext createUnmarshallingContext ()
    {
        // The count of 155 must equal the length of m_classes and of the index-aligned tables; a
        // mismatch lets a lookup run past the end of an array or miss an entry. No ID names are
        // passed, so nothing in this binding resolves ID references.
        return new UnmarshallingContext( 155, m_unmarshallers, m_globalUris,
        m_globalNames, m_idNames, this );
    }
    
    /**
     * Get compiler version number.
     * 
     * @return version
     */
    public int getCompilerVersion ()
    {
        // The runtime may compare this value and the distribution name against its own when it
        // loads the factory, so both should be left as they are.
        return 0x20000;
    }
    
    /**
     * Get compiler distribution number.
     * 
     * @return distribution
     */
    public String getCompilerDistribution ()
    {
        return "jibx_1_1";
    }
    
    /**
     * Get the array of namespaces referenced by the mapping. This is the real
     * array used in the binding factory - references to this information should
     * be treated as read-only and not overwritten.
     * 
     * @return namespaces accessed through binding
     */
    public String[] getNamespaces ()
    {
        return m_uris;
    }
    
    /**
     * Get the array of prefixes used by the mapping. This is the real array
     * used in the binding factory - references to this information should be
     * treated as read-only and not overwritten.
     * 
     * @return prefixes assigned to namespaces
     */
    public String[] getPrefixes ()
    {
        return m_prefixes;
    }
    
    /**
     * Get the array of class names used in bindings. This is the real array
     * used within the binding factory - references to this information should
     * be treated as read-only and not overwritten.
     * 
     * @return mapped classes
     */
    public String[] getMappedClasses ()
    {
        return m_classes;
    }
    
    /**
     * Get the array of global element namespaces used by the mapping. This is
     * the real array used within the binding factory - references to this
     * information should be treated as read-only and not overwritten.
     * 
     * @return global element namespace URIs
     */
    public String[] getElementNamespaces ()
    {
        return m_globalUris;
    }
    
    /**
     * Get the array of global element names used by the mapping. This is the
     * real array used within the binding factory - references to this
     * information should be treated as read-only and not overwritten.
     * 
     * @return global element names
     */
    public String[] getElementNames ()
    {
        return m_globalNames;
    }
    
    /**
     * Get the type index for a class name. No type is looked up in this
     * binding, so the result is always negative.
     * 
     * @return -1
     */
    public int getTypeIndex ( String name )
    {
        // Always -1, even for class names that appear in m_classes, so callers cannot use this
        // method to look up a slot.
        return -1;
    }
    
    /**
     * Get singleton instance of the JiBX_installer_deployer_jibxFactory binding factory.
     * The binding instance can be used as often as necessary for any
     * number of marshalling and unmarshalling operations.
     * 
     * @return configured binding factory instance
     */
    public static IBindingFactory getInstance ()
    {
        // The lazy check is not synchronized, so two threads arriving at once may each build an
        // instance and one of them is discarded. Because every instance fills identical tables,
        // either result behaves the same way.
        if ( m_inst == null ) {
            m_inst = new JiBX_installer_deployer_jibxFactory();
        }
        return m_inst;
    }
    
}
