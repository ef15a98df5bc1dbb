/*
 * Gives the JiBX runtime the lookup tables for the report-definitions binding and builds
 * marshalling and unmarshalling contexts from them. Every per-class table is a parallel array over
 * the 155 names in m_classes. A class's position there is the index used in the marshaller,
 * unmarshaller, element name and element namespace arrays. Only positions 19, 20 and 21
 * (ReportDefinitions, ReportDefinitionImpl and ReportParameterImpl) have access classes and
 * element names; all other positions stay null. One instance is built on the first getInstance
 * call and reused, and each create method makes a new context from that instance's arrays.
 */
package com.raldaro.nitro.service.reporting;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX factory class.
 */
@SuppressWarnings("unused")
public class JiBX_ReportDefinitionsFactory implements IBindingFactory
{
    /**
     * Cached factory returned by getInstance; it is null until the first call, and once set it is
     * never assigned again.
     */
    private static IBindingFactory m_inst;
    
    /**
     * Unmarshaller class names, indexed by mapped class index.
     */
    private String[] m_unmarshallers;
    
    /**
     * Marshaller class names, indexed by mapped class index.
     */
    private String[] m_marshallers;
    
    /**
     * Class names.
     */
    private String[] m_classes = {
        "com.raldaro.nitro.service.cartridge.api.Identity",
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
        "com.raldaro.nitro.service.sl.impl.support.SupportBundle",
    };
    
    /**
     * Namespace URIs.
     */
    private String[] m_uris = {
        "",
        "http://www.w3.org/XML/1998/namespace",
        "http://www.w3.org/2001/XMLSchema-instance",
    };
    
    /**
     * Namespace prefixes.
     */
    private String[] m_prefixes = {
        "",
        "xml",
        "xsi",
    };
    
    /**
     * Global element names, indexed by mapped class index.
     */
    private String[] m_globalNames;
    
    /**
     * Global element namespaces, indexed by mapped class index.
     */
    private String[] m_globalUris;
    
    /**
     * Table of ID names handed to each unmarshalling context; the constructor sets it to null and
     * nothing else in the class assigns it.
     */
    private String[] m_idNames;
    
    /**
     * Construct factory for use by JiBX.
     */
    private JiBX_ReportDefinitionsFactory() {
        // The field initialisers for m_classes, m_uris and m_prefixes have already run by the time
        // this body continues, so only the index-dependent tables are built here.
        super();
        
        // only the entries of the classes bound here are filled in
        String[] unmarshallers = new String[155];
        // Each index must equal the class's position in m_classes: 19 is ReportDefinitions, 20 is
        // ReportDefinitionImpl and 21 is ReportParameterImpl. Inserting or removing a name before
        // position 19 in m_classes without renumbering here would pair those classes with the
        // wrong access class.
        unmarshallers[19] = "com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsReportDefinitions_access";
        unmarshallers[20] = "com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsReportDefinitionImpl_access";
        unmarshallers[21] = "com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsReportParameterImpl_access";
        // The length of 155 matches the count of m_classes, so any class position is a valid index
        // into this array.
        m_unmarshallers = unmarshallers;
        
        // The same access class names serve as marshallers, because each of those classes
        // implements both IUnmarshaller and IMarshaller.
        String[] marshallers = new String[155];
        marshallers[19] = "com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsReportDefinitions_access";
        marshallers[20] = "com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsReportDefinitionImpl_access";
        marshallers[21] = "com.raldaro.nitro.service.reporting.JiBX_ReportDefinitionsReportParameterImpl_access";
        m_marshallers = marshallers;
        
        // These names must match the element names the access classes test in isPresent and write
        // in marshal. For example, index 21 holds report-parameter, the tag that
        // JiBX_ReportDefinitionsReportParameterImpl_access reads and writes.
        String[] globalNames = new String[155];
        globalNames[19] = "report-definitions";
        globalNames[20] = "report-definition";
        globalNames[21] = "report-parameter";
        m_globalNames = globalNames;
        
        // Every entry is left null, so the three bound element names have no namespace URI here.
        // The size stays 155 so that it lines up with m_globalNames index for index.
        m_globalUris = new String[155];
        m_idNames = null;
    }
    
    public IMarshallingContext createMarshallingContext() {
        
        // Each call builds a new context from the class names, the marshaller names and the
        // namespace URIs, and passes this factory as the final argument.
        return new MarshallingContext(
            m_classes, m_marshallers, m_uris, this);
    }
    
    public IUnmarshallingContext createUnmarshallingContext() {
        
        // The first argument is the length of m_unmarshallers, which is 155 and equal to the
        // m_classes count. The global URI and name arrays go in together because both are indexed
        // by class position.
        return new UnmarshallingContext(
            m_unmarshallers.length, m_unmarshallers, m_globalUris, m_globalNames,
            m_idNames, this);
    }
    
    public int getCompilerVersion() {
        
        return 0x00020000;
    }
    
    public String getCompilerDistribution() {
        
        return "jibx_1_1";
    }
    
    /**
     * Index 0 is the default namespace and index 1 is the xml namespace; the prefix table lists
     * one entry for each of the three URIs.
     */
    public String[] getNamespaces() {
        
        // Returns the field itself, as the other table getters do. A caller that writes into the
        // returned array therefore changes what every later context built by this factory
        // receives.
        return m_uris;
    }
    
    public String[] getPrefixes() {
        
        // Entries pair with m_uris by position: the empty prefix goes with the empty URI, xml with
        // the second URI and xsi with the third.
        return m_prefixes;
    }
    
    public String[] getMappedClasses() {
        
        // Lists all 155 class names, including the many that have no access class in this factory;
        // positions in this array are the indices the other tables use.
        return m_classes;
    }
    
    public String[] getElementNamespaces() {
        
        // Every entry is null, since the constructor only allocates this array and never fills it.
        return m_globalUris;
    }
    
    public String[] getElementNames() {
        
        // Non-null only at indices 19 to 21; every other position is null.
        return m_globalNames;
    }
    
    public int getTypeIndex(String name) {
        
        // Gives -1 for every name, including null, because the argument is never examined, so no
        // type index can be resolved through this factory.
        return -1;
    }
    
    /**
     * Get static factory instance for JiBX.
     *
     * @return factory instance
     */
    public static IBindingFactory getInstance() {
        
        // The first call creates the factory and stores it in m_inst; later calls skip creation
        // and return that stored object, so their contexts are built from one set of tables.
        if (m_inst == null) {
            // The constructor is private, so this is the only place an instance is made.
            m_inst = new JiBX_ReportDefinitionsFactory();
        }
        return m_inst;
    }
    
}
