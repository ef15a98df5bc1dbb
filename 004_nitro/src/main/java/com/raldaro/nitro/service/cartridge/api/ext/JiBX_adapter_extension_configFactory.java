/*
 * Supplies the JiBX runtime with the lookup tables for one binding: a list of mapped class names
 * and, in matching slots, the marshaller and unmarshaller class names, global element names and
 * their namespaces. Only slots 15 (Binding, element "ext-config") and 16 (Adapter, element
 * "adapter") carry handler and element names; every other mapped class has null in those tables.
 * Callers take the shared instance from getInstance and then ask it for marshalling or
 * unmarshalling contexts, which are built from these same arrays. Each array is filled once when
 * the instance is made, and the getters hand out the arrays themselves rather than copies.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX binding factory object.
 */
@SuppressWarnings("all")
public class JiBX_adapter_extension_configFactory implements IBindingFactory
{
    
    /**
     * Shared instance. getInstance sets it the first time it finds it null, and nothing in this
     * class clears or replaces it after that.
     */
    private static IBindingFactory m_inst;

    //  Array of unmarshaller objects
    private String[] m_unmarshallers = new String[] {
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        "com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configBinding_access",
        "com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configAdapter_access",
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };

    //  Array of marshaller objects
    private String[] m_marshallers = new String[] {
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        "com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configBinding_access",
        "com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configAdapter_access",
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };

    //  Class names array
    private String[] m_classes = new String[] {
        "com.raldaro.nitro.service.cartridge.api.Identity",                   // #0
        "com.raldaro.nitro.service.cartridge.api.Relationship",               // #1
        "com.raldaro.nitro.service.cartridge.api.Dependency",                 // #2
        "com.raldaro.nitro.service.cartridge.api.Incompatible",               // #3
        "com.raldaro.nitro.service.cartridge.api.Supersede",                  // #4
        "com.raldaro.nitro.service.cartridge.api.Manifest",                   // #5
        "com.raldaro.nitro.service.cartridge.api.Attribute",                  // #6
        "com.raldaro.nitro.service.cartridge.api.Cartridge",                  // #7
        "com.raldaro.nitro.service.cartridge.api.Component",                  // #8
        "com.raldaro.nitro.service.cartridge.api.Item",                       // #9
        "com.raldaro.nitro.service.cartridge.api.CartFile",                   // #10
        "com.raldaro.nitro.service.cartridge.api.Blob",                       // #11
        "com.raldaro.nitro.service.cartridge.api.BindingItem",                // #12
        "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem",       // #13
        "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem",      // #14
        "com.raldaro.nitro.service.cartridge.api.ext.Binding",                // #15
        "com.raldaro.nitro.service.cartridge.api.ext.Adapter",                // #16
        "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest",// #17
        "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo",    // #18
        "com.raldaro.nitro.service.reporting.ReportDefinitions",              // #19
        "com.raldaro.nitro.service.reporting.ReportDefinitionImpl",           // #20
        "com.raldaro.nitro.service.reporting.ReportParameterImpl",            // #21
        "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript",    // #22
        "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation",// #23
        "com.raldaro.nitro.service.security.auth.SecUser",                    // #24
        "com.raldaro.nitro.service.security.auth.base.BaseSecUser",           // #25
        "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig",          // #26
        "com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig", // #27
        "com.raldaro.nitro.service.security.auth.SecGroup",                   // #28
        "com.raldaro.nitro.service.security.auth.base.BaseSecGroup",          // #29
        "com.raldaro.nitro.service.security.auth.SecRole",                    // #30
        "com.raldaro.nitro.service.security.auth.base.BaseSecRole",           // #31
        "com.raldaro.nitro.service.security.auth.SecGroupNesting",            // #32
        "com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting",   // #33
        "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm",          // #34
        "com.raldaro.nitro.service.security.jibx.SecUserObjectPerm",          // #35
        "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation",       // #36
        "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation",       // #37
        "com.raldaro.nitro.service.security.jibx.SecUserRoleRelation",        // #38
        "com.raldaro.nitro.service.security.auth.SecObject",                  // #39
        "com.raldaro.nitro.service.security.auth.base.BaseSecObject",         // #40
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage",// #41
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage",// #42
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers",   // #43
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage",   // #44
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage",// #45
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig",// #46
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField",     // #47
        "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage",// #48
        "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration",            // #49
        "com.raldaro.nitro.service.rule.rule.SimpleRule",                     // #50
        "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily",             // #51
        "com.raldaro.nitro.service.rule.rule.UtilityRule",                    // #52
        "com.raldaro.nitro.service.rule.rule.Rule",                           // #53
        "com.raldaro.nitro.service.rule.rule.FiringStrategy",                 // #54
        "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy",         // #55
        "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy",// #56
        "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy",          // #57
        "com.raldaro.nitro.service.rule.expression.Expression",               // #58
        "com.raldaro.nitro.service.rule.expression.Message",                  // #59
        "com.raldaro.nitro.service.rule.expression.RegistryVariableReference",// #60
        "com.raldaro.nitro.service.rule.expression.VariableReference",        // #61
        "com.raldaro.nitro.service.rule.rule.Severity",                       // #62
        "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity",          // #63
        "com.raldaro.nitro.service.rule.rule.ConditionalSeverity",            // #64
        "com.raldaro.nitro.service.action.ActionHandler",                     // #65
        "com.raldaro.nitro.service.schedule.Schedule",                        // #66
        "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl",       // #67
        "com.raldaro.nitro.service.schedule.TimePeriodSchedule",              // #68
        "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule",        // #69
        "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule",      // #70
        "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule",// #71
        "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule",         // #72
        "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule",        // #73
        "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule",       // #74
        "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule",        // #75
        "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule", // #76
        "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule",      // #77
        "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule", // #78
        "com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule",// #79
        "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule",// #80
        "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule",// #81
        "com.raldaro.nitro.service.schedule.CalendarBasedSchedule",           // #82
        "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule",   // #83
        "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule", // #84
        "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule",     // #85
        "com.raldaro.nitro.service.schedule.CompoundSchedule",                // #86
        "com.raldaro.nitro.service.schedule.UnionSchedule",                   // #87
        "com.raldaro.nitro.service.schedule.AllInclusiveSchedule",            // #88
        "com.raldaro.nitro.service.schedule.NamedScheduleReference",          // #89
        "com.raldaro.nitro.service.schedule.OffsetSchedule",                  // #90
        "com.raldaro.nitro.service.derivation.DerivationDefinition",          // #91
        "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition",   // #92
        "com.raldaro.nitro.service.derivation.DerivationCalculation",         // #93
        "com.raldaro.nitro.service.persistence.config.impl.ViewImpl",         // #94
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView",// #95
        "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl",// #96
        "com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl",// #97
        "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl",// #98
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView",// #99
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle",// #100
        "com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl",   // #101
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod",// #102
        "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl",// #103
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView",// #104
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema",  // #105
        "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl",       // #106
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView",// #107
        "com.raldaro.nitro.service.persistence.config.impl.TableImpl",        // #108
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.Column",  // #109
        "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl",       // #110
        "com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping",// #111
        "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl",// #112
        "com.raldaro.nitro.service.registry.RegistryVariable",                // #113
        "com.raldaro.nitro.service.registry.RegistryValue",                   // #114
        "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue",       // #115
        "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue",     // #116
        "com.raldaro.nitro.service.registry.PerformanceCalendar",             // #117
        "com.raldaro.nitro.service.registry.IndirectValue",                   // #118
        "com.raldaro.nitro.service.registry.RegistryReferenceValue",          // #119
        "com.raldaro.nitro.service.registry.ScriptValue",                     // #120
        "com.raldaro.nitro.service.registry.PasswordValue",                   // #121
        "com.raldaro.nitro.service.config.model.common.PersistableConfigModel",// #122
        "com.raldaro.nitro.service.config.model.agent.fgl4.Asp",              // #123
        "com.raldaro.nitro.service.config.model.agent.fgl4.Structure",        // #124
        "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList",        // #125
        "com.raldaro.nitro.service.config.model.agent.fgl4.Row",              // #126
        "com.raldaro.nitro.service.threshold.impl.ThresholdImpl",             // #127
        "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl",        // #128
        "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl",// #129
        "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl",// #130
        "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl",  // #131
        "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl",// #132
        "com.raldaro.nitro.service.baseline.BaselineConfigEntry",             // #133
        "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property",    // #134
        "com.raldaro.nitro.service.reporting.ScheduledReportImpl",            // #135
        "com.raldaro.nitro.service.scripting.PersistableScript",              // #136
        "com.raldaro.nitro.service.scripting.named.NamedScriptImpl",          // #137
        "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl",         // #138
        "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl",       // #139
        "com.raldaro.nitro.service.scripting.named.ScriptAnnotationContainerImpl",// #140
        "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl",     // #141
        "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl",      // #142
        "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl",        // #143
        "com.raldaro.nitro.service.model.ModelAssociationImpl",               // #144
        "com.raldaro.nitro.service.model.PropertyFormulaImpl",                // #145
        "com.raldaro.nitro.service.model.ModelQueryImpl",                     // #146
        "com.raldaro.nitro.service.model.ConstantValueImpl",                  // #147
        "com.raldaro.nitro.service.model.TopologyQueryImpl",                  // #148
        "com.raldaro.nitro.service.model.CriteriaQueryImpl",                  // #149
        "com.raldaro.nitro.service.model.QueryCriterionImpl",                 // #150
        "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl",          // #151
        "com.raldaro.nitro.service.auditing.AuditingLog",                     // #152
        "com.raldaro.nitro.service.auditing.AuditingRecord",                  // #153
        "com.raldaro.nitro.service.sl.impl.support.SupportBundle"             // #154
    };

    //  Namespace URI array
    private String[] m_uris = new String[] {
        "",
        "http://www.w3.org/XML/1998/namespace",
        "http://www.w3.org/2001/XMLSchema-instance"
    };

    //  Namespace prefix array
    private String[] m_prefixes = new String[] {
        "",
        "xml",
        "xsi"
    };

    //  Global element names array
    private String[] m_globalNames = new String[] {
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        "ext-config",
        "adapter",
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };

    //  Global element URIs array
    private String[] m_globalUris = new String[] {
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };

    //  ID element names array
    private String[] m_idNames = null;

    /**
     * Constructor.
     */
    private JiBX_adapter_extension_configFactory() {
        // The only constructor is private, so outside code gets an instance only through
        // getInstance. The array fields are filled by their initializers right after this super
        // call, before any method can read them.
        super();
    }

    /**
     * Get marshalling context for use with this factory.
     *
     * @return marshalling context
     */
    public IMarshallingContext createMarshallingContext() {
        // Builds a new marshalling context on each call from three tables plus this factory: the
        // class names, the marshaller class names and the namespace URIs. The marshaller table is
        // indexed like m_classes, so slot 15 holds the marshaller name for Binding and slot 16 the
        // one for Adapter, while the other 153 slots are null and give no marshaller for those
        // classes here. Namespace numbers that marshal code passes, such as the 0 in
        // startTagAttributes(0, ...), are positions in m_uris: 0 is the empty namespace, 1 the xml
        // namespace and 2 the xsi namespace.
        return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
    }

    /**
     * Get unmarshalling context for use with this factory.
     *
     * @return unmarshalling context
     */
    public IUnmarshallingContext createUnmarshallingContext() {
        // Builds a new unmarshalling context on each call. It passes the number of mapped classes
        // rather than the class array: 155, covering indexes 0 to 154. After that come the
        // unmarshaller names, the global element namespaces and the global element names, all
        // indexed the same way. m_idNames is passed as null because no ID element names are set
        // for this binding. For example, slot 16 pairs Adapter with the element name "adapter", an
        // unmarshaller name and a null namespace entry. Slot 15 pairs Binding with "ext-config" in
        // the same way.
        return new UnmarshallingContext(m_classes.length, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
    }

    /**
     * Get current compiler version used for this factory.
     *
     * @return version
     */
    public int getCompilerVersion() {
        // Returns a fixed constant. Nothing in this class computes it from the tables or checks
        // it, so keep it unchanged.
        return 131072;
    }

    /**
     * Get compiler distribution used for this factory.
     *
     * @return distribution
     */
    public String getCompilerDistribution() {
        // Returns a fixed label. Like the number above, it does not depend on any of the arrays.
        return "jibx_1_1";
    }

    /**
     * Get array of namespace URIs for binding.
     *
     * @return unique namespace URIs for this binding
     */
    public String[] getNamespaces() {
        // Returns the field itself, not a copy, so a caller that writes into it changes the URIs
        // that later createMarshallingContext calls pass on. Order matters because marshal code
        // picks a namespace by position. Here index 0 is the empty namespace, and m_prefixes lines
        // up entry for entry with these URIs.
        return m_uris;
    }

    /**
     * Get array of namespace prefixes for binding.
     *
     * @return namespace prefixes for this binding
     */
    public String[] getPrefixes() {
        // Also returns the internal array. Its entries line up with the namespace URIs: the empty
        // prefix, "xml" and "xsi".
        return m_prefixes;
    }

    /**
     * Get array of class names for mapped classes.
     *
     * @return class names
     */
    public String[] getMappedClasses() {
        // Returns the internal class-name array. Its positions are the indexes that every other
        // per-class table uses. Reordering or inserting an entry therefore shifts the meaning of
        // the marshaller, unmarshaller, element-name and element-URI slots, and a class added here
        // needs a matching slot in each of those arrays.
        return m_classes;
    }

    /**
     * Get array of namespace URIs for global elements.
     *
     * @return namespaces
     */
    public String[] getElementNamespaces() {
        // Returns the internal array of global element namespace URIs, one slot per mapped class.
        // Every slot is null, including slots 15 and 16, which do have element names.
        return m_globalUris;
    }

    /**
     * Get array of element names for global elements.
     *
     * @return names
     */
    public String[] getElementNames() {
        // Returns the internal array of global element names. Only slot 15 ("ext-config") and slot
        // 16 ("adapter") are set, matching the two classes that also have marshaller and
        // unmarshaller names. A null slot means that class has no global element name in this
        // binding.
        return m_globalNames;
    }

    /**
     * Get index of type name support structure for type mapping.
     *
     * @param typename type name
     * @return type support index, always -1 here
     */
    public int getTypeIndex(String typename) {
        // Ignores the argument and returns -1 for any type name, null included, so no type name
        // maps to a type support structure in this binding.
        return -1;
    }

    /**
     * Get singleton instance of the factory.
     * 
     * @return <code>IBindingFactory</code>
     */
    public static IBindingFactory getInstance() {
        // Lazy creation: the first call that sees a null field builds the factory and stores it.
        if (m_inst == null) {
            m_inst = new JiBX_adapter_extension_configFactory();
        }
        // Calls after the field is set return the stored object, so the contexts they create share
        // this one instance's tables.
        return m_inst;
    }
}
