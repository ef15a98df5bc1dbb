/*
 * Supplies the fixed lookup tables a JiBX runtime needs to read and write the manifest package
 * XML, and builds the marshalling and unmarshalling contexts from them. The class, marshaller,
 * unmarshaller, global name and global URI tables are parallel arrays of 155 slots, one per mapped
 * class, indexed by mapping position. Only slot 45, ManifestPackage, is filled in the handler and
 * element tables, so the only root element these contexts can map is the spi-namespace "package"
 * element. Callers get the single factory from getInstance and then ask it for a new context per
 * marshal or unmarshal job.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Implements the runtime's binding factory contract purely as table holder: every getter hands
 * back one of the arrays filled once in the constructor, and no method changes them afterwards.
 */
public class JiBX_ManifestFactory implements IBindingFactory {

    // unmarshaller class access
    private String[] m_unmarshallers;

    // marshaller class access
    private String[] m_marshallers;

    // mapped class names
    private String[] m_classes;

    // namespace uris
    private String[] m_uris;

    // namespace prefixes
    private String[] m_prefixes;

    // global element names index
    private String[] m_globalNames;

    // global element namespace uris index
    private String[] m_globalUris;

    // IDs referenced but not defined during unmarshalling
    private String[] m_idNames;

    /**
     * Constructor. This initializes all the static data structures used to create marshaling and unmarshaling
     * contexts.
     */
    private JiBX_ManifestFactory() {
        // Sized to 155 so each slot lines up with the same position in m_classes; a null slot
        // means this binding offers no unmarshaller for that class.
        m_unmarshallers = new String[155];
        // Position 45 in m_classes is ManifestPackage (Identity is 0, counting forward), so the
        // named access class is the handler used when a ManifestPackage is read.
        m_unmarshallers[45] =
                "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ManifestManifestPackage_access";
        // Kept the same length as m_unmarshallers and m_classes, since the marshalling context
        // looks up handlers by the same class index.
        m_marshallers = new String[155];
        // The same access class serves both directions, because it implements both the marshaller
        // and the unmarshaller interfaces.
        m_marshallers[45] =
                "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ManifestManifestPackage_access";
        // Order is significant: an entry's position is its mapping index in every other 155-slot
        // table, so inserting or removing a name shifts all later indexes, moving ManifestPackage
        // off 45 and breaking slot 45 above and below. The nested class is written in binary form
        // with "$", as Class.forName expects.
        m_classes = new String[] {

                "com.raldaro.nitro.service.cartridge.api.Identity", "com.raldaro.nitro.service.cartridge.api.Relationship",
                "com.raldaro.nitro.service.cartridge.api.Dependency",
                "com.raldaro.nitro.service.cartridge.api.Incompatible",
                "com.raldaro.nitro.service.cartridge.api.Supersede", "com.raldaro.nitro.service.cartridge.api.Manifest",
                "com.raldaro.nitro.service.cartridge.api.Attribute", "com.raldaro.nitro.service.cartridge.api.Cartridge",
                "com.raldaro.nitro.service.cartridge.api.Component", "com.raldaro.nitro.service.cartridge.api.Item",
                "com.raldaro.nitro.service.cartridge.api.CartFile", "com.raldaro.nitro.service.cartridge.api.Blob",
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
                "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration", "com.raldaro.nitro.service.rule.rule.SimpleRule",
                "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily", "com.raldaro.nitro.service.rule.rule.UtilityRule",
                "com.raldaro.nitro.service.rule.rule.Rule", "com.raldaro.nitro.service.rule.rule.FiringStrategy",
                "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy",
                "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy",
                "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy",
                "com.raldaro.nitro.service.rule.expression.Expression", "com.raldaro.nitro.service.rule.expression.Message",
                "com.raldaro.nitro.service.rule.expression.RegistryVariableReference",
                "com.raldaro.nitro.service.rule.expression.VariableReference",
                "com.raldaro.nitro.service.rule.rule.Severity", "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity",
                "com.raldaro.nitro.service.rule.rule.ConditionalSeverity", "com.raldaro.nitro.service.action.ActionHandler",
                "com.raldaro.nitro.service.schedule.Schedule", "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl",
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
                "com.raldaro.nitro.service.schedule.CompoundSchedule", "com.raldaro.nitro.service.schedule.UnionSchedule",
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
                "com.raldaro.nitro.service.registry.RegistryVariable", "com.raldaro.nitro.service.registry.RegistryValue",
                "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue",
                "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue",
                "com.raldaro.nitro.service.registry.PerformanceCalendar",
                "com.raldaro.nitro.service.registry.IndirectValue",
                "com.raldaro.nitro.service.registry.RegistryReferenceValue",
                "com.raldaro.nitro.service.registry.ScriptValue", "com.raldaro.nitro.service.registry.PasswordValue",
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
                "com.raldaro.nitro.service.model.PropertyFormulaImpl", "com.raldaro.nitro.service.model.ModelQueryImpl",
                "com.raldaro.nitro.service.model.ConstantValueImpl", "com.raldaro.nitro.service.model.TopologyQueryImpl",
                "com.raldaro.nitro.service.model.CriteriaQueryImpl", "com.raldaro.nitro.service.model.QueryCriterionImpl",
                "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl", "com.raldaro.nitro.service.auditing.AuditingLog",
                "com.raldaro.nitro.service.auditing.AuditingRecord",
                "com.raldaro.nitro.service.sl.impl.support.SupportBundle" };
        // Namespace indexes are positional: 0 is no namespace, 3 is the spi namespace; the
        // ManifestPackage marshaller opens and closes the package tag with index 3, and the
        // AspField marshaller uses 0 for its unqualified field tag.
        m_uris = new String[] { "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance",
                "http://www.raldaro.com/xml/ns/spi" };
        // One prefix is listed per namespace index. The "Manifest" prefix for namespace 3 is declared on the
        // element itself when the package tag is written.
        m_prefixes = new String[] { "", "xml", "xsi", "Manifest" };
        // Parallel to m_classes; only slot 45 names an element, so "package" is the only root
        // element name the unmarshalling context can map to a class here.
        m_globalNames = new String[155];
        m_globalNames[45] = "package";
        // Each filled slot pairs with the name at the same index in m_globalNames to form one
        // qualified element name.
        m_globalUris = new String[155];
        // Must match the URI at index 3 of m_uris and the URI the ManifestPackage access class
        // tests in isPresent; if they differ, the root element would not be recognised as a
        // ManifestPackage.
        m_globalUris[45] = "http://www.raldaro.com/xml/ns/spi";
        // Passed unchanged into each unmarshalling context as its table of
        // referenced-but-undefined IDs.
        m_idNames = null;
    }

    // methods to construct contexts

    public IMarshallingContext createMarshallingContext() {
        // Returns a fresh context on each call, built from this factory's class, marshaller and
        // namespace tables, so one context should be created per output job rather than shared
        // across threads.
        return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
    }

    public IUnmarshallingContext createUnmarshallingContext() {
        // The first argument is the mapped class count and must equal m_classes.length (155) and
        // the length of every parallel table; the global URI and name arrays are what let the
        // context match the root package element to index 45.
        return new UnmarshallingContext(155, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
    }

    public int getCompilerVersion() {
        // Fixed value reported to the runtime; it is returned unchanged and is not derived from
        // the tables.
        return 131072;
    }

    public String getCompilerDistribution() {
        // Fixed distribution label paired with the compiler version above.
        return "jibx_1_1";
    }

    // access to indexed data structures

    public String[] getNamespaces() {
        // Index positions here are the namespace numbers passed to startTagNamespaces and endTag,
        // so callers must treat the array as read-only.
        return m_uris;
    }

    public String[] getPrefixes() {
        // Same length and order as getNamespaces; entry 3 is the "Manifest" prefix used for the
        // spi namespace.
        return m_prefixes;
    }

    public String[] getMappedClasses() {
        // Returns the 155 class names in mapping-index order; position 45 is the ManifestPackage
        // class.
        return m_classes;
    }

    public String[] getElementNamespaces() {
        // Mostly null entries; only index 45 holds the spi namespace URI.
        return m_globalUris;
    }

    public String[] getElementNames() {
        // Mostly null entries; only index 45 holds "package".
        return m_globalNames;
    }

    public int getTypeIndex(String uri) {
        // Gives -1 for every argument, null included, so no URI is mapped to a type index.
        return -1;
    }

    // factory instance accessor

    private static IBindingFactory m_inst;

    /**
     * Only way to obtain the factory, since the constructor is private.
     */
    public static IBindingFactory getInstance() {
        // The instance is built on the first call and the same object is returned on all later
        // calls.
        if (m_inst == null) {
            m_inst = new JiBX_ManifestFactory();
        }
        // Every caller shares this one factory and therefore the same table arrays.
        return m_inst;
    }
}
