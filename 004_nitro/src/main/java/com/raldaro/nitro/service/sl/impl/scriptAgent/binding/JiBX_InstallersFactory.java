/*
 * Describes, for the JiBX runtime, how the Installers class maps to and from an "installers" XML
 * element, and builds the contexts that do the reading and writing. The private constructor fills
 * parallel String arrays: mapped class names, marshaller and unmarshaller class names, and global
 * element names and namespaces, all lined up by one index. Only slot 43 gets values, and it points
 * to the access class that handles that element; m_classes at index 43 names Installers. Each
 * create method returns a fresh runtime context built over these same arrays, with the factory
 * itself passed in. The getters hand back the stored arrays themselves rather than copies, and
 * getInstance is the only way to obtain the factory.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX implementation of <code>IBindingFactory</code>.
 */

public class JiBX_InstallersFactory implements IBindingFactory
{
    /**
     * Holds the one factory instance; it stays null until the first getInstance call and keeps the
     * same object afterwards.
     */
    private static IBindingFactory m_inst;
    /**
     * Unmarshaller class names indexed like m_classes; a null slot means no unmarshaller is
     * registered for that class.
     */
    private String[] m_unmarshallers;
    /**
     * Marshaller class names indexed like m_classes, with the same null-means-none rule as
     * m_unmarshallers.
     */
    private String[] m_marshallers;
    /**
     * Fully qualified names of the mapped classes; an index into this array is the shared key for
     * the marshaller, unmarshaller and global-name arrays.
     */
    private String[] m_classes;
    /**
     * Namespace URIs; a marshaller refers to a namespace by its position here, so index 0 is the
     * empty, no-namespace entry.
     */
    private String[] m_uris;
    /**
     * Prefixes paired by index with m_uris.
     */
    private String[] m_prefixes;
    /**
     * Element names of global mapped classes, indexed like m_classes.
     */
    private String[] m_globalNames;
    /**
     * Namespace URIs of those global elements, indexed like m_globalNames.
     */
    private String[] m_globalUris;
    /**
     * Names used for ID handling; it is set to null in the constructor.
     */
    private String[] m_idNames;
    
    /**
     * Constructor.
     */
    
    private JiBX_InstallersFactory() {
        // Sized 155 so that any class index from 0 to 154 can be looked up; every slot other than
        // 43 stays null.
        m_unmarshallers = new String[155];
        // Index 43 matches the Installers entry in m_classes, so reading that class goes through
        // the access class, which requires the parser to be at an "installers" element with no
        // namespace.
        m_unmarshallers[43] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_InstallersInstallers_access";
        m_marshallers = new String[155];
        // The same access class serves both directions, since it implements both the marshaller
        // and unmarshaller interfaces.
        m_marshallers[43] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_InstallersInstallers_access";
        // Order matters here: counting from 0, Identity is 0, ConfigPackage is 42 and Installers
        // is 43. Inserting or removing an entry above Installers would shift its index away from
        // the slot-43 entries in the other arrays.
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
        // Entry 0 is the empty URI, which is the namespace index 0 that the access class passes to
        // startTag when writing "installers".
        m_uris = new String[] {
            "",
            "http://www.w3.org/XML/1998/namespace",
            "http://www.w3.org/2001/XMLSchema-instance"
        };
        // Prefixes returned by getPrefixes. Each prefix sits at the same index as its URI in
        // m_uris, so "xsi" is at index 2 with the XML-instance URI.
        m_prefixes = new String[] {
            "",
            "xml",
            "xsi"
        };
        // Sized 155 to match the class indexes; slot 43 gives the root element name for
        // Installers.
        m_globalNames = new String[155];
        m_globalNames[43] = "installers";
        m_globalUris = new String[155];
        // A null URI for slot 43 means the element is in no namespace, which agrees with the null
        // namespace the access class passes to isAt and parsePastStartTag.
        m_globalUris[43] = null;
        // No ID names are defined, so null is passed straight into every unmarshalling context.
        m_idNames = null;
    }
    
    /**
     * Create marshalling context for binding.
     * 
     * @return context
     */
    
    public IMarshallingContext createMarshallingContext() {
        // Builds a new context on each call, so each caller gets its own output state; the arrays
        // themselves are shared among all contexts and this factory.
        return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
    }
    
    /**
     * Create unmarshalling context for binding.
     * 
     * @return context
     */
    
    public IUnmarshallingContext createUnmarshallingContext() {
        // The count 155 agrees with the length of the unmarshaller and global-name arrays, so
        // every index the context can use lies inside them.
        return new UnmarshallingContext(155, m_unmarshallers, m_globalUris,
            m_globalNames, m_idNames, this);
    }
    
    /**
     * Get current compiler version.
     * 
     * @return version
     */
    
    public int getCompilerVersion() {
        // Returns a fixed constant on every call; nothing in this class reads it.
        return 131072;
    }
    
    /**
     * Get compiler distribution name used to build binding.
     * 
     * @return distribution
     */
    
    public String getCompilerDistribution() {
        // Returns a fixed string that does not depend on any field.
        return "jibx_1_1";
    }
    
    /**
     * Get list of namespaces for binding.
     * 
     * @return namespaces
     */
    
    public String[] getNamespaces() {
        // Returns the stored array itself, so a caller that writes into it changes what every
        // later context and caller sees.
        return m_uris;
    }
    
    /**
     * Get list of namespace prefixes for binding.
     * 
     * @return prefixes
     */
    
    public String[] getPrefixes() {
        // Returns the stored prefix array, paired by index with getNamespaces; for example, index
        // 1 pairs "xml" with its URI.
        return m_prefixes;
    }
    
    /**
     * Get list of fully-qualified class names for root classes in binding.
     * 
     * @return class names
     */
    
    public String[] getMappedClasses() {
        // Returns the live m_classes array, whose order defines the indexes used by every other
        // per-class array.
        return m_classes;
    }    
    
    /**
     * Get list of class namespace URI values for global element objects in
     * binding.
     * 
     * @return class namespace URI values
     */
    
    public String[] getElementNamespaces() {
        // Returns the live array, whose only non-empty slot is 43; that slot is null as well,
        // meaning no namespace.
        return m_globalUris;
    }    

    /**
     * Get list of class element names for global element objects in binding.
     * 
     * @return class element names
     */
    
    public String[] getElementNames() {
        // Returns the live array, where index 43 holds "installers" and every other slot is null.
        return m_globalNames;
    }
    
    /**
     * Get index of type mapping for specified type name.
     * 
     * @param name
     * @return index (<code>-1</code> if no match found)
     */
    
    public int getTypeIndex(String name) {
        // No type mappings are defined, so every name, including null, gets -1.
        return -1;
    }
    
    /**
     * Get singleton instance.
     * 
     * @return instance
     */
    
    public static IBindingFactory getInstance() {
        // Builds the factory on the first call only; later calls skip this branch and return the
        // stored object.
        if (m_inst == null) {
            // The constructor is private, so this is the only place an instance is created.
            m_inst = new JiBX_InstallersFactory();
        }
        // Returns the same object on every call after the first.
        return m_inst;
    }
}
