/*
 * Supplies the JiBX runtime with the lookup tables of the "support_jibx" binding and hands out
 * marshalling and unmarshalling contexts built on them. The private constructor fills several
 * arrays that run in parallel, indexed by mapped class: position i in the marshaller,
 * unmarshaller, element-name and element-namespace arrays all describe the class at position i of
 * the class-name array. Callers get the single instance through getInstance and then call
 * createMarshallingContext or createUnmarshallingContext. Each context receives references to
 * these same arrays and to the factory itself. Only the last mapped class, SupportBundle, has a
 * handler class and a root element name.
 */
package com.raldaro.nitro.service.sl.impl.support;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Binding factory implementation for JiBX set defined by binding
 * "support_jibx".
 */
public class JiBX_support_jibxFactory implements IBindingFactory
{
    /** Singleton instance retrieved through {@link #getInstance()}. */
    private static IBindingFactory m_inst;

    /** Names of marshaller classes used to marshal each mapped class. */
    private String[] m_marshallers;

    /** Names of unmarshaller classes used to unmarshal each mapped class. */
    private String[] m_unmarshallers;

    /** Names of mapped classes. */
    private String[] m_classes;

    /** Namespace URIs used by the bindings. */
    private String[] m_uris;

    /** Default namespace prefixes used by the bindings. */
    private String[] m_prefixes;

    /** Root element names for mapped classes (<code>null</code> if not root). */
    private String[] m_globalNames;

    /** Namespace URIs for root elements (<code>null</code> if not root). */
    private String[] m_globalUris;

    /** ID names (<code>null</code> if none). */
    private String[] m_idNames;

    /**
     * Constructor.
     */
    private JiBX_support_jibxFactory() {
        // Holds 155 entries, one per mapped class, in the same order as m_classes. Every entry is
        // null except the last, index 154, which names JiBX_support_jibxSupportBundle_access, the
        // class that writes the supportBundle element. Adding or removing a mapped class means
        // shifting this array in step; otherwise the handler would line up with the wrong class.
        m_marshallers = new String[] {
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, 
            "com.raldaro.nitro.service.sl.impl.support.JiBX_support_jibxSupportBundle_access"
        };
        // Mirrors m_marshallers entry for entry. The same access class sits at index 154, because
        // it also implements IUnmarshaller and reads the supportBundle element back. All other
        // positions are null.
        m_unmarshallers = new String[] {
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, 
            "com.raldaro.nitro.service.sl.impl.support.JiBX_support_jibxSupportBundle_access"
        };
        // The index of each name here is the class index shared by every per-class array.
        // SupportBundle sits at index 154, the last of 155 entries, which is where the non-null
        // handler and the supportBundle element name line up. Nested classes use the binary name
        // with a dollar sign, as in BaselineConfigEntry$Property, the form Class.forName accepts.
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
        // Namespace table, indexed by namespace number. Index 0 is the empty URI, meaning no
        // namespace; the SupportBundle marshaller passes 0 to startTag, so the supportBundle
        // element is written unqualified. Indexes 1 and 2 are the standard XML and XML Schema
        // instance namespaces.
        m_uris = new String[] {
            "", "http://www.w3.org/XML/1998/namespace", 
            "http://www.w3.org/2001/XMLSchema-instance"
        };
        // Default prefixes by namespace index. The empty prefix goes with the no-namespace index 0,
        // "xml" with the XML namespace and "xsi" with the schema instance namespace.
        m_prefixes = new String[] {
            "", "xml", "xsi"
        };
        // Only index 154 carries an element name, supportBundle, which matches the tag used by the
        // access class in isPresent, unmarshal and marshal. Changing one without the other would
        // leave the supportBundle element unmatched to SupportBundle when reading.
        m_globalNames = new String[] {
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, "supportBundle"
        };
        // Every entry is null, index 154 included, so the supportBundle root element has no
        // namespace. This agrees with the null namespace the access class passes to isAt and
        // parsePastStartTag.
        m_globalUris = new String[] {
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null
        };
        // No mapped class here declares an ID, so unmarshalling contexts get no ID name table.
        m_idNames = null;
    }

    /**
     * Create marshaling context instance.
     * 
     * @return context
     */
    public IMarshallingContext createMarshallingContext() {
        // Each call builds a new marshalling context over the shared class, marshaller and
        // namespace arrays. It passes this factory so the context can refer back to it.
        return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
    }

    /**
     * Create unmarshalling context instance.
     * 
     * @return context
     */
    public IUnmarshallingContext createUnmarshallingContext() {
        // 155 is the number of mapped classes and the length of every per-class array, so it must
        // change together with m_classes. The context receives the unmarshaller names with the
        // root element names and namespaces, which together link the supportBundle element to the
        // unmarshaller at index 154.
        return new UnmarshallingContext(155, m_unmarshallers, m_globalUris, m_globalNames,
            m_idNames, this);
    }

    /**
     * Get compiler version.
     * 
     * @return major version
     */
    public int getCompilerVersion() {
        // A fixed integer that does not come from the binding tables; like the distribution string
        // below, it is the same on every call.
        return 131072;
    }

    /**
     * Get compiler distribution information for JiBX implementation.
     * 
     * @return distribution
     */
    public String getCompilerDistribution() {
        return "jibx_1_1";
    }

    /**
     * Get all namespace URIs used by mappings. This contains an array of
     * strings listing the namespace URI for each namespace index used by the
     * bindings.
     * 
     * @return namespaces
     */
    public String[] getNamespaces() {
        // Returns the factory's own array, not a copy, and it is the same array given to every
        // marshalling context, so callers share it. Entry i is the URI for namespace index i.
        return m_uris;
    }

    /**
     * Get all namespace prefixes used by mappings. This contains an array of
     * strings listing the default namespace prefix for each namespace index
     * used by the bindings.
     * 
     * @return prefixes
     */
    public String[] getPrefixes() {
        // Runs parallel to getNamespaces: prefix i is the default prefix for namespace index i, so
        // the two arrays must keep the same length and order.
        return m_prefixes;
    }

    /**
     * Get names of all classes mapped by the factory. This array runs
     * parallel to the {@link #getElementNames} array method.
     * 
     * @return class names.
     */
    public String[] getMappedClasses() {
        // The same array instance the contexts use. The position of a class name here is its index
        // in every other per-class array.
        return m_classes;
    }

    /**
     * Get namespaces of root elements for each class mapped by the factory.
     * This array runs parallel to the {@link #getMappedClasses} array method.
     * 
     * @return root namespaces
     */
    public String[] getElementNamespaces() {
        // Every entry is null, so callers see no namespace for any root element, supportBundle
        // included.
        return m_globalUris;
    }

    /**
     * Get names of root-level elements for each class mapped by the factory.
     * This array runs parallel to the {@link #getMappedClasses} array method.
     * 
     * @return element names
     */
    public String[] getElementNames() {
        // The single non-null entry, supportBundle, is at index 154. Reading the same index of
        // getMappedClasses gives SupportBundle.
        return m_globalNames;
    }

    /**
     * Get index of type for handling xsi:type specification.
     * 
     * @param type
     * @return index
     */
    public int getTypeIndex(String type) {
        // Returns -1 for every argument, null included, so no type name from an xsi:type attribute
        // resolves to a mapped class index through this factory.
        return -1;
    }

    /**
     * Get singleton instance of binding factory.
     * 
     * @return instance
     */
    public static IBindingFactory getInstance() {
        // The instance is created on the first call and kept in m_inst. Every later call returns
        // that same factory, with the same arrays.
        if (m_inst == null) {
            m_inst = new JiBX_support_jibxFactory();
        }
        return m_inst;
    }
}
