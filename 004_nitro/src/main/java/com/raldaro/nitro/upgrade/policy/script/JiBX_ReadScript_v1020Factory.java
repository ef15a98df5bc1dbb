/*
 * Describes one JiBX binding to the runtime: the classes it maps, the classes that marshal and
 * unmarshal them, the namespaces in use, and the top-level element name of each handled class. All
 * per-class arrays share one index. Slot 22 names LegacyPersistableScript in m_classes, its
 * handler in m_marshallers and m_unmarshallers, and its element "persistable-script" in
 * m_globalNames. Slot 23 does the same for LegacyPersistableScriptMetaInformation. Callers get the
 * single shared factory from getInstance and ask it for marshalling or unmarshalling contexts,
 * each handed these arrays. Nothing in the factory changes after construction.
 */
package com.raldaro.nitro.upgrade.policy.script;

public class JiBX_ReadScript_v1020Factory implements org.jibx.runtime.IBindingFactory
{

// INSTANCE MEMBERS

    private String[] m_marshallers;
    /**
     * Handler class names by class index; as with the marshaller table, only slots 22 and 23 are
     * filled, and every other slot stays null.
     */
    private String[] m_unmarshallers;
    /**
     * Fully qualified names of all classes the binding knows about; a name's position here is its
     * class index in every other per-class array.
     */
    private String[] m_classes;
    /**
     * Namespace URIs by namespace index: 0 is no namespace, 1 the xml namespace, 2 the
     * schema-instance namespace; the handlers write with index 0, so their elements carry no
     * namespace.
     */
    private String[] m_uris;
    /**
     * Prefixes matched by position with the URIs; "" is the default namespace and "xsi" goes
     * with the schema-instance URI.
     */
    private String[] m_prefixes;
    /**
     * Top-level element names by class index, used when unmarshalling to tell which class an
     * incoming element starts.
     */
    private String[] m_globalNames;
    /**
     * Namespaces for those element names, by class index; the two filled slots are null, matching
     * the null namespace the handlers pass to isAt and parsePastStartTag.
     */
    private String[] m_globalUris;
    /**
     * Set to null by the constructor, so no ID names are supplied to the unmarshalling context.
     */
    private String[] m_idNames;

// STATIC MEMBERS

    private static org.jibx.runtime.IBindingFactory m_inst;

// CONSTRUCTOR

    private JiBX_ReadScript_v1020Factory() {
        // Reached only through getInstance, since the constructor is private; each per-class array
        // is sized 155 and filled just at 22 and 23, the indices where m_classes lists the two
        // legacy script classes.
        String[] marshallers = new String[155];
        // One handler class serves both directions, so the same name appears in the marshaller and
        // the unmarshaller table.
        marshallers[22] = "com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020LegacyPersistableScript_access";
        marshallers[23] = "com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020LegacyPersistableScriptMetaInformation_access";
        // A marshalling context asked about any mapped class other than these two finds a null
        // slot here.
        m_marshallers = marshallers;
        String[] unmarshallers = new String[155];
        unmarshallers[22] = "com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020LegacyPersistableScript_access";
        unmarshallers[23] = "com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020LegacyPersistableScriptMetaInformation_access";
        m_unmarshallers = unmarshallers;
        // Order matters: inserting or removing a name would shift every later class index away
        // from the slots filled above and in globalNames.
        m_classes = new String[] {
            "com.raldaro.nitro.service.cartridge.api.Identity", "com.raldaro.nitro.service.cartridge.api.Relationship", "com.raldaro.nitro.service.cartridge.api.Dependency", "com.raldaro.nitro.service.cartridge.api.Incompatible",
                "com.raldaro.nitro.service.cartridge.api.Supersede", "com.raldaro.nitro.service.cartridge.api.Manifest", "com.raldaro.nitro.service.cartridge.api.Attribute", "com.raldaro.nitro.service.cartridge.api.Cartridge",
                "com.raldaro.nitro.service.cartridge.api.Component", "com.raldaro.nitro.service.cartridge.api.Item", "com.raldaro.nitro.service.cartridge.api.CartFile", "com.raldaro.nitro.service.cartridge.api.Blob",
                "com.raldaro.nitro.service.cartridge.api.BindingItem", "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem", "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem",
                "com.raldaro.nitro.service.cartridge.api.ext.Binding", "com.raldaro.nitro.service.cartridge.api.ext.Adapter", "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest", "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo",
                "com.raldaro.nitro.service.reporting.ReportDefinitions", "com.raldaro.nitro.service.reporting.ReportDefinitionImpl", "com.raldaro.nitro.service.reporting.ReportParameterImpl", "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript",
                "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation", "com.raldaro.nitro.service.security.auth.SecUser", "com.raldaro.nitro.service.security.auth.base.BaseSecUser", "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig", "com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig",
                "com.raldaro.nitro.service.security.auth.SecGroup", "com.raldaro.nitro.service.security.auth.base.BaseSecGroup", "com.raldaro.nitro.service.security.auth.SecRole", "com.raldaro.nitro.service.security.auth.base.BaseSecRole",
                "com.raldaro.nitro.service.security.auth.SecGroupNesting", "com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting", "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm", "com.raldaro.nitro.service.security.jibx.SecUserObjectPerm",
                "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation", "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation", "com.raldaro.nitro.service.security.jibx.SecUserRoleRelation", "com.raldaro.nitro.service.security.auth.SecObject",
                "com.raldaro.nitro.service.security.auth.base.BaseSecObject", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage",
                "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage",
                "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage",
                "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration", "com.raldaro.nitro.service.rule.rule.SimpleRule", "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily", "com.raldaro.nitro.service.rule.rule.UtilityRule",
                "com.raldaro.nitro.service.rule.rule.Rule", "com.raldaro.nitro.service.rule.rule.FiringStrategy", "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy", "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy",
                "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy", "com.raldaro.nitro.service.rule.expression.Expression", "com.raldaro.nitro.service.rule.expression.Message", "com.raldaro.nitro.service.rule.expression.RegistryVariableReference",
                "com.raldaro.nitro.service.rule.expression.VariableReference", "com.raldaro.nitro.service.rule.rule.Severity", "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity", "com.raldaro.nitro.service.rule.rule.ConditionalSeverity",
                "com.raldaro.nitro.service.action.ActionHandler", "com.raldaro.nitro.service.schedule.Schedule", "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl", "com.raldaro.nitro.service.schedule.TimePeriodSchedule",
                "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule", "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule", "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule",
                "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule",
                "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule", "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule",
                "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.CalendarBasedSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule",
                "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule", "com.raldaro.nitro.service.schedule.CompoundSchedule", "com.raldaro.nitro.service.schedule.UnionSchedule", "com.raldaro.nitro.service.schedule.AllInclusiveSchedule",
                "com.raldaro.nitro.service.schedule.NamedScheduleReference", "com.raldaro.nitro.service.schedule.OffsetSchedule", "com.raldaro.nitro.service.derivation.DerivationDefinition", "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition",
                "com.raldaro.nitro.service.derivation.DerivationCalculation", "com.raldaro.nitro.service.persistence.config.impl.ViewImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView", "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl",
                "com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl", "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle",
                "com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod", "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView",
                "com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema", "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView", "com.raldaro.nitro.service.persistence.config.impl.TableImpl",
                "com.raldaro.nitro.service.sl.interfaces.persistence.config.Column", "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping", "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl",
                "com.raldaro.nitro.service.registry.RegistryVariable", "com.raldaro.nitro.service.registry.RegistryValue", "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue", "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue", "com.raldaro.nitro.service.registry.PerformanceCalendar",
                "com.raldaro.nitro.service.registry.IndirectValue", "com.raldaro.nitro.service.registry.RegistryReferenceValue", "com.raldaro.nitro.service.registry.ScriptValue", "com.raldaro.nitro.service.registry.PasswordValue",
                "com.raldaro.nitro.service.config.model.common.PersistableConfigModel", "com.raldaro.nitro.service.config.model.agent.fgl4.Asp", "com.raldaro.nitro.service.config.model.agent.fgl4.Structure", "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList",
                "com.raldaro.nitro.service.config.model.agent.fgl4.Row", "com.raldaro.nitro.service.threshold.impl.ThresholdImpl", "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl",
                "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl", "com.raldaro.nitro.service.baseline.BaselineConfigEntry",
                "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property", "com.raldaro.nitro.service.reporting.ScheduledReportImpl", "com.raldaro.nitro.service.scripting.PersistableScript", "com.raldaro.nitro.service.scripting.named.NamedScriptImpl",
                "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl", "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl", "com.raldaro.nitro.service.scripting.named.ScriptAnnotationContainerImpl", "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl",
                "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl", "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl", "com.raldaro.nitro.service.model.ModelAssociationImpl", "com.raldaro.nitro.service.model.PropertyFormulaImpl",
                "com.raldaro.nitro.service.model.ModelQueryImpl", "com.raldaro.nitro.service.model.ConstantValueImpl", "com.raldaro.nitro.service.model.TopologyQueryImpl", "com.raldaro.nitro.service.model.CriteriaQueryImpl",
                "com.raldaro.nitro.service.model.QueryCriterionImpl", "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl", "com.raldaro.nitro.service.auditing.AuditingLog", "com.raldaro.nitro.service.auditing.AuditingRecord",
                "com.raldaro.nitro.service.sl.impl.support.SupportBundle"
            };
        m_uris = new String[] {
            "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance"
            };
        m_prefixes = new String[] {
            "", "xml", "xsi"
            };
        String[] globalNames = new String[155];
        // These strings must match the element names the handler classes test with isAt and parse
        // past, or the elements would not be recognised.
        globalNames[22] = "persistable-script";
        globalNames[23] = "script-meta-information";
        m_globalNames = globalNames;
        String[] globalUris = new String[155];
        // Written out though a new array already holds null; both elements sit in no namespace.
        globalUris[22] = null;
        globalUris[23] = null;
        m_globalUris = globalUris;
        m_idNames = null;
    } //-- JiBX_ReadScript_v1020Factory()

// METHODS

    public org.jibx.runtime.IMarshallingContext createMarshallingContext() {
        // Returns a new context on every call, handing it the class, marshaller and namespace
        // tables together with this factory.
        return new org.jibx.runtime.impl.MarshallingContext(m_classes,
            m_marshallers, m_uris, this);
    } //-- org.jibx.runtime.IMarshallingContext createMarshallingContext()

    public org.jibx.runtime.IUnmarshallingContext createUnmarshallingContext() {
        // The count 155 must equal the length of the per-class arrays; the context also gets the
        // element names and namespaces that match an incoming top-level element to its
        // unmarshaller.
        return new org.jibx.runtime.impl.UnmarshallingContext(155,
            m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
    } //-- org.jibx.runtime.IUnmarshallingContext createUnmarshallingContext()

    public int getCompilerVersion() {
        // Fixed value reported to the runtime; nothing in this class reads it.
        return 131072;
    } //-- int getCompilerVersion()

    public String getCompilerDistribution() {
        return "jibx_1_1";
    } //-- String getCompilerDistribution()

    public String[] getNamespaces() {
        // Returns the field's own array rather than a copy, as do the other array getters below.
        return m_uris;
    } //-- String[] getNamespaces()

    public String[] getPrefixes() {
        // Same order as getNamespaces, so index i of each array describes one namespace.
        return m_prefixes;
    } //-- String[] getPrefixes()

    public String[] getMappedClasses() {
        // Class names in index order, the same array the marshalling contexts are given.
        return m_classes;
    } //-- String[] getMappedClasses()

    public String[] getElementNamespaces() {
        // Element namespaces by class index; every entry is null, the two bound ones included.
        return m_globalUris;
    } //-- String[] getElementNamespaces()

    public String[] getElementNames() {
        // Element names by class index, non-null only at 22 and 23.
        return m_globalNames;
    } //-- String[] getElementNames()

    public int getTypeIndex(String name) {
        // No lookup is done: any name, mapped class or not, gets -1.
        return -1;
    } //-- int getTypeIndex(String)

// STATIC METHODS

    public static org.jibx.runtime.IBindingFactory getInstance() {
        // Built on the first call and kept in m_inst, so later calls return that same object.
        if (m_inst == null) {
            m_inst = new JiBX_ReadScript_v1020Factory();
        }
        return m_inst;
    } //-- org.jibx.runtime.IBindingFactory getInstance()

}
