/*
 * Supplies the JiBX runtime with the lookup tables it needs to turn objects into XML and back. The
 * tables are parallel arrays keyed by position: an index into the mapped class names picks the
 * matching marshaller, unmarshaller and global element entries, and an index into the namespace
 * URIs picks the matching prefix. Only slot 42 (ConfigPackage) is filled in the marshaller,
 * unmarshaller and element tables, so it is the one class tied here to an access class and to the
 * root element "package". Callers reach the single shared instance through getInstance, which
 * builds it on first use. Each context factory method then hands the arrays to a fresh runtime
 * context.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

/**
 * The private constructor leaves getInstance as the only way for other classes to get an instance,
 * and the table getters return the arrays the constructor filled.
 */
public class JiBX_ConfigDefsFactory implements org.jibx.runtime.IBindingFactory
{
    /**
     * Holds the shared factory once getInstance has created it; it stays null until the first
     * getInstance call.
     */
    private static org.jibx.runtime.IBindingFactory m_inst;
    
    /**
     * Access class names for marshalling, indexed like m_classes; a null slot means no class name
     * is recorded for that class index.
     */
    private String[] m_marshallers;
    /**
     * Access class names for unmarshalling, indexed like m_classes and like m_globalNames and
     * m_globalUris, so one index joins an element name to the class that reads it.
     */
    private String[] m_unmarshallers;
    /**
     * Fully qualified names of every mapped class; its positions are the index space shared by the
     * marshaller, unmarshaller and element arrays.
     */
    private String[] m_classes;
    /**
     * Namespace URIs known to the binding, paired by position with m_prefixes.
     */
    private String[] m_uris;
    /**
     * Prefixes for the URIs in m_uris, at the same positions.
     */
    private String[] m_prefixes;
    /**
     * Root element local names, indexed like m_classes; only classes with an entry here have a
     * global element in this binding.
     */
    private String[] m_globalNames;
    /**
     * Namespace of each root element in m_globalNames, at the same index.
     */
    private String[] m_globalUris;
    /**
     * Stays null after construction and is passed to the unmarshalling context as is.
     */
    private String[] m_idNames;
    
    /**
     * Fills every table before any context is built, so both context factory methods depend on
     * this constructor having run first.
     */
    private JiBX_ConfigDefsFactory() {
        // Sized 155 to match the 155 names in m_classes, so any class index is a legal slot; all
        // slots but 42 stay null.
        m_unmarshallers = new String[155];
        // Index 42 is ConfigPackage in m_classes (counting from 0: Identity is 0 and
        // BasePkgPackage is 41), so this access class handles reading that type.
        m_unmarshallers[42] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ConfigDefsConfigPackage_access";
        m_marshallers = new String[155];
        // The same access class is registered for writing ConfigPackage as for reading it.
        m_marshallers[42] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ConfigDefsConfigPackage_access";
        // The order of this list must not change without moving the index 42 entries in the other
        // arrays, because the position is the only link between a class and its handlers.
        m_classes = new String[] {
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
                "com.raldaro.nitro.service.sl.impl.support.SupportBundle"
            };
        // Entry 1 is the standard XML namespace and entry 2 the XML Schema instance namespace, and
        // entry 3 equals m_globalUris[42], so the root element's namespace is one of the declared
        // ones.
        m_uris = new String[] {
                "",
                "http://www.w3.org/XML/1998/namespace",
                "http://www.w3.org/2001/XMLSchema-instance",
                "http://www.raldaro.com/xml/ns/spi"
            };
        // Each prefix pairs with the URI at the same position, for example "xsi" at 2 with the
        // schema instance URI at 2, and "Config" at 3 with the namespace of the root element.
        m_prefixes = new String[] {
                "",
                "xml",
                "xsi",
                "Config"
            };
        // Sized 155 like the class table, so an element found at index i resolves to the
        // unmarshaller at index i.
        m_globalNames = new String[155];
        // Makes "package" the root element read and written by ConfigPackage at index 42.
        m_globalNames[42] = "package";
        m_globalUris = new String[155];
        // The element name and this URI together identify the root element, so "package" is tied
        // to index 42 only in this namespace.
        m_globalUris[42] = "http://www.raldaro.com/xml/ns/spi";
        // No ID name table is set for this binding.
        m_idNames = null;
    }
    
    /**
     * Builds a new marshalling context on each call from the class names, marshaller names and
     * namespace URIs, with this factory passed in as well; contexts are not shared between calls.
     */
    public org.jibx.runtime.IMarshallingContext createMarshallingContext() {
        return new org.jibx.runtime.impl.MarshallingContext(
            m_classes, m_marshallers, m_uris, this);
    }
    
    /**
     * Builds a new unmarshalling context on each call; 155 is the number of mapped classes,
     * matching the length of every index-keyed array built in the constructor. The element URIs
     * and names are passed so the root element at index 42 resolves to the unmarshaller at the
     * same index.
     */
    public org.jibx.runtime.IUnmarshallingContext createUnmarshallingContext() {
        return new org.jibx.runtime.impl.UnmarshallingContext(
            155, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
    }
    
    /**
     * Returns the same fixed number on every call; nothing in this class reads it.
     */
    public int getCompilerVersion() {
        return 131072;
    }
    
    /**
     * Returns the fixed label "jibx_1_1" on every call.
     */
    public String getCompilerDistribution() {
        return "jibx_1_1";
    }
    
    /**
     * Returns the factory's own m_uris array, not a copy, so a caller that writes into it changes
     * the namespaces every later context built here receives.
     */
    public String[] getNamespaces() {
        return m_uris;
    }
    
    /**
     * Returns m_prefixes itself; its positions line up with the array from getNamespaces.
     */
    public String[] getPrefixes() {
        return m_prefixes;
    }
    
    /**
     * Returns m_classes itself, whose positions are the indexes used by the marshaller,
     * unmarshaller and element tables.
     */
    public String[] getMappedClasses() {
        return m_classes;
    }
    
    /**
     * Returns m_globalUris itself: 155 slots with only slot 42 non-null.
     */
    public String[] getElementNamespaces() {
        return m_globalUris;
    }
    
    /**
     * Returns m_globalNames itself, holding "package" at 42 and null everywhere else.
     */
    public String[] getElementNames() {
        return m_globalNames;
    }
    
    /**
     * Returns -1 for any argument, including null, without looking at m_classes, so this method
     * never maps a type name to an index.
     */
    public int getTypeIndex(String type) {
        return -1;
    }
    
    /**
     * Builds the factory on the first call and returns that same object on every later call, so
     * all callers share one set of tables.
     */
    public static org.jibx.runtime.IBindingFactory getInstance() {
        // The null test is what keeps the constructor to a single run once m_inst has been set.
        if (m_inst == null) {
            m_inst = new JiBX_ConfigDefsFactory();
        }
        return m_inst;
    }
}
