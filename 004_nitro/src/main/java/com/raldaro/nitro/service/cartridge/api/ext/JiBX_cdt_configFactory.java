package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Binding factory for the "cdt_config" binding.
 */
public class JiBX_cdt_configFactory implements IBindingFactory
{

    /** Statically built list of namespace URIs. */
    private String[] m_nsStore = {
        /* index  0 */ "",
        /* 1 - xml */ "http://www.w3.org/XML/1998/namespace",
        /* 2 - xsi */ "http://www.w3.org/2001/XMLSchema-instance",
    };

    /** Statically built list of namespace prefixes. */
    private String[] m_pfxStore = {
        /* index  0 */ "",
        /* index  1 */ "xml",
        /* index  2 */ "xsi",
    };

    /** Statically built list of class names. */
    private String[] m_clsStore = {
        /* index  0 */ "com.raldaro.nitro.service.cartridge.api.Identity",
        /* index  1 */ "com.raldaro.nitro.service.cartridge.api.Relationship",
        /* index  2 */ "com.raldaro.nitro.service.cartridge.api.Dependency",
        /* index  3 */ "com.raldaro.nitro.service.cartridge.api.Incompatible",
        /* index  4 */ "com.raldaro.nitro.service.cartridge.api.Supersede",
        /* index  5 */ "com.raldaro.nitro.service.cartridge.api.Manifest",
        /* index  6 */ "com.raldaro.nitro.service.cartridge.api.Attribute",
        /* index  7 */ "com.raldaro.nitro.service.cartridge.api.Cartridge",
        /* index  8 */ "com.raldaro.nitro.service.cartridge.api.Component",
        /* index  9 */ "com.raldaro.nitro.service.cartridge.api.Item",
        /* index 10 */ "com.raldaro.nitro.service.cartridge.api.CartFile",
        /* index 11 */ "com.raldaro.nitro.service.cartridge.api.Blob",
        /* index 12 */ "com.raldaro.nitro.service.cartridge.api.BindingItem",
        /* index 13 */ "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem",
        /* index 14 */ "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem",
        /* index 15 */ "com.raldaro.nitro.service.cartridge.api.ext.Binding",
        /* index 16 */ "com.raldaro.nitro.service.cartridge.api.ext.Adapter",
        /* index 17 */ "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest",
        /* index 18 */ "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo",
        /* index 19 */ "com.raldaro.nitro.service.reporting.ReportDefinitions",
        /* index 20 */ "com.raldaro.nitro.service.reporting.ReportDefinitionImpl",
        /* index 21 */ "com.raldaro.nitro.service.reporting.ReportParameterImpl",
        /* index 22 */ "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript",
        /* index 23 */ "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation",
        /* index 24 */ "com.raldaro.nitro.service.security.auth.SecUser",
        /* index 25 */ "com.raldaro.nitro.service.security.auth.base.BaseSecUser",
        /* index 26 */ "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig",
        /* index 27 */ "com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig",
        /* index 28 */ "com.raldaro.nitro.service.security.auth.SecGroup",
        /* index 29 */ "com.raldaro.nitro.service.security.auth.base.BaseSecGroup",
        /* index 30 */ "com.raldaro.nitro.service.security.auth.SecRole",
        /* index 31 */ "com.raldaro.nitro.service.security.auth.base.BaseSecRole",
        /* index 32 */ "com.raldaro.nitro.service.security.auth.SecGroupNesting",
        /* index 33 */ "com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting",
        /* index 34 */ "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm",
        /* index 35 */ "com.raldaro.nitro.service.security.jibx.SecUserObjectPerm",
        /* index 36 */ "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation",
        /* index 37 */ "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation",
        /* index 38 */ "com.raldaro.nitro.service.security.jibx.SecUserRoleRelation",
        /* index 39 */ "com.raldaro.nitro.service.security.auth.SecObject",
        /* index 40 */ "com.raldaro.nitro.service.security.auth.base.BaseSecObject",
        /* index 41 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage",
        /* index 42 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage",
        /* index 43 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers",
        /* index 44 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage",
        /* index 45 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage",
        /* index 46 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig",
        /* index 47 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField",
        /* index 48 */ "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage",
        /* index 49 */ "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration",
        /* index 50 */ "com.raldaro.nitro.service.rule.rule.SimpleRule",
        /* index 51 */ "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily",
        /* index 52 */ "com.raldaro.nitro.service.rule.rule.UtilityRule",
        /* index 53 */ "com.raldaro.nitro.service.rule.rule.Rule",
        /* index 54 */ "com.raldaro.nitro.service.rule.rule.FiringStrategy",
        /* index 55 */ "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy",
        /* index 56 */ "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy",
        /* index 57 */ "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy",
        /* index 58 */ "com.raldaro.nitro.service.rule.expression.Expression",
        /* index 59 */ "com.raldaro.nitro.service.rule.expression.Message",
        /* index 60 */ "com.raldaro.nitro.service.rule.expression.RegistryVariableReference",
        /* index 61 */ "com.raldaro.nitro.service.rule.expression.VariableReference",
        /* index 62 */ "com.raldaro.nitro.service.rule.rule.Severity",
        /* index 63 */ "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity",
        /* index 64 */ "com.raldaro.nitro.service.rule.rule.ConditionalSeverity",
        /* index 65 */ "com.raldaro.nitro.service.action.ActionHandler",
        /* index 66 */ "com.raldaro.nitro.service.schedule.Schedule",
        /* index 67 */ "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl",
        /* index 68 */ "com.raldaro.nitro.service.schedule.TimePeriodSchedule",
        /* index 69 */ "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule",
        /* index 70 */ "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule",
        /* index 71 */ "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule",
        /* index 72 */ "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule",
        /* index 73 */ "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule",
        /* index 74 */ "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule",
        /* index 75 */ "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule",
        /* index 76 */ "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule",
        /* index 77 */ "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule",
        /* index 78 */ "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule",
        /* index 79 */ "com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule",
        /* index 80 */ "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule",
        /* index 81 */ "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule",
        /* index 82 */ "com.raldaro.nitro.service.schedule.CalendarBasedSchedule",
        /* index 83 */ "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule",
        /* index 84 */ "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule",
        /* index 85 */ "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule",
        /* index 86 */ "com.raldaro.nitro.service.schedule.CompoundSchedule",
        /* index 87 */ "com.raldaro.nitro.service.schedule.UnionSchedule",
        /* index 88 */ "com.raldaro.nitro.service.schedule.AllInclusiveSchedule",
        /* index 89 */ "com.raldaro.nitro.service.schedule.NamedScheduleReference",
        /* index 90 */ "com.raldaro.nitro.service.schedule.OffsetSchedule",
        /* index 91 */ "com.raldaro.nitro.service.derivation.DerivationDefinition",
        /* index 92 */ "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition",
        /* index 93 */ "com.raldaro.nitro.service.derivation.DerivationCalculation",
        /* index 94 */ "com.raldaro.nitro.service.persistence.config.impl.ViewImpl",
        /* index 95 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView",
        /* index 96 */ "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl",
        /* index 97 */ "com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl",
        /* index 98 */ "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl",
        /* index 99 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView",
        /* index 100 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle",
        /* index 101 */ "com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl",
        /* index 102 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod",
        /* index 103 */ "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl",
        /* index 104 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView",
        /* index 105 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema",
        /* index 106 */ "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl",
        /* index 107 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView",
        /* index 108 */ "com.raldaro.nitro.service.persistence.config.impl.TableImpl",
        /* index 109 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.Column",
        /* index 110 */ "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl",
        /* index 111 */ "com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping",
        /* index 112 */ "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl",
        /* index 113 */ "com.raldaro.nitro.service.registry.RegistryVariable",
        /* index 114 */ "com.raldaro.nitro.service.registry.RegistryValue",
        /* index 115 */ "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue",
        /* index 116 */ "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue",
        /* index 117 */ "com.raldaro.nitro.service.registry.PerformanceCalendar",
        /* index 118 */ "com.raldaro.nitro.service.registry.IndirectValue",
        /* index 119 */ "com.raldaro.nitro.service.registry.RegistryReferenceValue",
        /* index 120 */ "com.raldaro.nitro.service.registry.ScriptValue",
        /* index 121 */ "com.raldaro.nitro.service.registry.PasswordValue",
        /* index 122 */ "com.raldaro.nitro.service.config.model.common.PersistableConfigModel",
        /* index 123 */ "com.raldaro.nitro.service.config.model.agent.fgl4.Asp",
        /* index 124 */ "com.raldaro.nitro.service.config.model.agent.fgl4.Structure",
        /* index 125 */ "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList",
        /* index 126 */ "com.raldaro.nitro.service.config.model.agent.fgl4.Row",
        /* index 127 */ "com.raldaro.nitro.service.threshold.impl.ThresholdImpl",
        /* index 128 */ "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl",
        /* index 129 */ "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl",
        /* index 130 */ "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl",
        /* index 131 */ "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl",
        /* index 132 */ "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl",
        /* index 133 */ "com.raldaro.nitro.service.baseline.BaselineConfigEntry",
        /* index 134 */ "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property",
        /* index 135 */ "com.raldaro.nitro.service.reporting.ScheduledReportImpl",
        /* index 136 */ "com.raldaro.nitro.service.scripting.PersistableScript",
        /* index 137 */ "com.raldaro.nitro.service.scripting.named.NamedScriptImpl",
        /* index 138 */ "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl",
        /* index 139 */ "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl",
        /* index 140 */ "com.raldaro.nitro.service.scripting.named.ScriptAnnotationContainerImpl",
        /* index 141 */ "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl",
        /* index 142 */ "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl",
        /* index 143 */ "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl",
        /* index 144 */ "com.raldaro.nitro.service.model.ModelAssociationImpl",
        /* index 145 */ "com.raldaro.nitro.service.model.PropertyFormulaImpl",
        /* index 146 */ "com.raldaro.nitro.service.model.ModelQueryImpl",
        /* index 147 */ "com.raldaro.nitro.service.model.ConstantValueImpl",
        /* index 148 */ "com.raldaro.nitro.service.model.TopologyQueryImpl",
        /* index 149 */ "com.raldaro.nitro.service.model.CriteriaQueryImpl",
        /* index 150 */ "com.raldaro.nitro.service.model.QueryCriterionImpl",
        /* index 151 */ "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl",
        /* index 152 */ "com.raldaro.nitro.service.auditing.AuditingLog",
        /* index 153 */ "com.raldaro.nitro.service.auditing.AuditingRecord",
        /* index 154 */ "com.raldaro.nitro.service.sl.impl.support.SupportBundle",
    };

    /** Unmarshaller class names, indexed like the mapped classes. */
    private String[] m_umStore;

    /** Marshaller class names, indexed like the mapped classes. */
    private String[] m_mStore;

    /** Element names for all mapped element definitions, indexed like the
      mapped classes. */
    private String[] m_nameStore;

    /** Element namespace URIs, indexed like the mapped classes. */
    private String[] m_nsNameStore;

    /** Identifiers for IDREF components (none in this binding). */
    private String[] m_idNameStore;

    /** Actual instance of binding factory class. */
    private static IBindingFactory m_inst;

    /**
     * Private constructor prevents instantiation other than by getInstance().
     */
    private JiBX_cdt_configFactory() {
        // All per-class tables are sized 155 to match m_clsStore, so index i in every table refers
        // to the same mapped class; adding or removing a class name requires resizing these arrays
        // and shifting every populated index.
        m_umStore = new String[155];
        // Only the two classes in this package (index 15, Binding, and index 16, Adapter) get an
        // unmarshaller; every other slot stays null, so this factory can only read those two root
        // types even though all 155 classes are listed.
        m_umStore[15] = "com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configBinding_access";
        m_umStore[16] = "com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configAdapter_access";
        // Marshallers mirror the unmarshallers, using one access class per mapped class for both
        // directions, so writing is likewise limited to indexes 15 and 16.
        m_mStore = new String[155];
        m_mStore[15] = "com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configBinding_access";
        m_mStore[16] = "com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configAdapter_access";
        // The element names pair with the unmarshaller slots: the "cdt-config" element maps to
        // Binding and "adapter" maps to Adapter; a null name means the context has no root element
        // to match for that class.
        m_nameStore = new String[155];
        m_nameStore[15] = "cdt-config";
        m_nameStore[16] = "adapter";
        // Every element namespace entry is left null, so both root elements are matched in no
        // namespace; m_nsStore index 0 is the empty URI used for that.
        m_nsNameStore = new String[155];
        // Null here means the binding defines no ID/IDREF lookups, and the unmarshalling context
        // is handed that null directly.
        m_idNameStore = null;
    }

    /**
     * Create marshalling context for JiBX binding definition.
     * 
     * @return IMarshallingContext instance
     */
    public IMarshallingContext createMarshallingContext() {
        // The context receives the shared arrays, not copies, so anything that changes them
        // affects every context made by this factory.
        return new MarshallingContext(m_clsStore, m_mStore, m_nsStore, this);
    }

    /**
     * Create unmarshalling context for JiBX binding definition.
     * 
     * @return IUnmarshallingContext instance
     */
    public IUnmarshallingContext createUnmarshallingContext() {
        // The class count, not the array itself, sizes the unmarshalling context's tables; it must
        // match the length of m_umStore, m_nameStore and m_nsNameStore, all 155, or lookups by
        // index would go out of range or fall out of step.
        return new UnmarshallingContext(m_clsStore.length, m_umStore, m_nsNameStore, m_nameStore, m_idNameStore, this);
    }

    /**
     * Get version of binding code compiler which built this factory.
     * 
     * @return version code
     */
    public int getCompilerVersion() {
        // The version is a fixed constant reported to the JiBX runtime, which can use it to check
        // whether this factory is compatible with it.
        return 0x20000;
    }

    /**
     * Get configuration distribution name.
     * 
     * @return distribution name
     */
    public String getCompilerDistribution() {
        // This is a fixed distribution tag that accompanies the version code above.
        return "jibx_1_1";
    }

    /**
     * Get full array of namespace URIs for the binding.
     * 
     * @return namespace array
     */
    public String[] getNamespaces() {
        // The internal array is returned without copying, so a caller that writes into it changes
        // the namespaces seen by every later context; index 1 is the xml namespace and index 2 is
        // the xsi namespace.
        return m_nsStore;
    }

    /**
     * Get full array of namespace prefixes for the binding.
     * 
     * @return prefix array
     */
    public String[] getPrefixes() {
        // The internal array is returned as is; prefix and namespace indexes line up one to one.
        return m_pfxStore;
    }

    /**
     * Get full array of mapped class names for the binding.
     * 
     * @return class name array
     */
    public String[] getMappedClasses() {
        // The internal array is returned without copying, and its order defines the index used by
        // every other per-class table, so it must not be reordered.
        return m_clsStore;
    }

    /**
     * Get full array of element namespace names for the binding.
     * 
     * @return URI array
     */
    public String[] getElementNamespaces() {
        // The returned array is all nulls, one slot per mapped class.
        return m_nsNameStore;
    }

    /**
     * Get full array of element definition names for the binding.
     * 
     * @return name array
     */
    public String[] getElementNames() {
        // Only indexes 15 and 16 are non-null.
        return m_nameStore;
    }

    /**
     * Get the index of the mapping for a specific class.
     * 
     * @param name
     * @return always -1, no lookup is done
     */
    public int getTypeIndex(String name) {
        // No lookup by class name is ever made, so every name, including one listed in m_clsStore,
        // gives -1; callers must not treat the result as a usable index.
        return -1;
    }

    /**
     * Get binding factory instance. Creates instance if needed, otherwise
     * returns previously created instance.
     * 
     * @return global binding factory instance
     */
    public static IBindingFactory getInstance() {
        // The lazy check is not synchronized, so two threads racing here can each build an
        // instance and one of them will be replaced. Each instance is built from the same constant
        // data, so either one behaves the same way.
        if (m_inst == null) {
            m_inst = new JiBX_cdt_configFactory();
        }
        return m_inst;
    }
}
