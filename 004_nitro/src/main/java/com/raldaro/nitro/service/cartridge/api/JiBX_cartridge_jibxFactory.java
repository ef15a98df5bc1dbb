/*
 * Supplies the JiBX runtime with the lookup tables for one binding, through a single shared
 * factory whose parallel arrays are indexed by mapping number. For each of 155 mapped class names,
 * the arrays give the access class that reads and writes it, its root element name and its element
 * namespace. createMarshallingContext and createUnmarshallingContext pass these arrays into new
 * runtime contexts, which find an access class such as JiBX_cartridge_jibxIdentity_access by index
 * and call its isPresent, unmarshal and marshal methods. The constructor builds the tables once,
 * padding the shorter per-mapping arrays to the full mapping count, and every context the instance
 * creates then shares them.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.util.Arrays;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Index i in m_classes, m_marshallers, m_unmarshallers, m_globalNames and m_globalUris describes
 * the same mapping. For example, index 13 pairs MonitoringPolicyItem with
 * JiBX_cartridge_jibxMonitoringPolicyItem_access and the element name file. Reordering one array
 * without the others would bind a class to the wrong access class or element name.
 */
public class JiBX_cartridge_jibxFactory implements IBindingFactory {
	/**
	 * Holds the shared factory; it stays null until the first getInstance call assigns it.
	 */
	private static IBindingFactory m_inst;
	/**
	 * Each call builds a new context over the same shared arrays, so contexts keep separate output
	 * state but read one set of tables. The marshal methods of the access classes cast the context
	 * back to MarshallingContext, which holds because this is the concrete type created here.
	 */
	public IMarshallingContext createMarshallingContext()
	{ return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
	}
	/**
	 * The first argument, 155, is the mapping count and must equal the length of m_classes and of
	 * the padded m_unmarshallers, m_globalNames and m_globalUris, or a lookup by index would fall
	 * outside an array. The access classes' unmarshal methods cast this context to
	 * UnmarshallingContext, matching the type built here.
	 */
	public IUnmarshallingContext createUnmarshallingContext()
	{ return new UnmarshallingContext(155, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
	}
	public int getCompilerVersion()
	{ return 0x00020000;
	}
	public String getCompilerDistribution()
	{ return "jibx_1_1";
	}
	/**
	 * Returns the m_uris array itself rather than a copy. Its positions are the namespace indexes
	 * that the access classes pass to startTag and startTagAttributes, where 0 selects the first
	 * entry.
	 */
	public String[] getNamespaces()
	{ return m_uris;
	}
	/**
	 * Prefixes line up by index with m_uris, and the array here has the same length as m_uris. The array
	 * is returned directly, so a caller that changes it changes the factory's table.
	 */
	public String[] getPrefixes()
	{ return m_prefixes;
	}
	/**
	 * Returns all 155 mapped class names in mapping index order; the marshalling context built
	 * above receives this same array.
	 */
	public String[] getMappedClasses()
	{ return m_classes;
	}
	/**
	 * Per-mapping element namespaces, padded to 155 entries. Every entry is null, which matches
	 * the null namespace that the access classes pass to isAt, parseToStartTag and
	 * parsePastStartTag.
	 */
	public String[] getElementNamespaces() {
		return m_globalUris;
	}
	/**
	 * Per-mapping root element names. Several mappings share the name file, and index 9 has no
	 * name, nor does any padded index from 15 on.
	 */
	public String[] getElementNames() {
		return m_globalNames;
	}
	/**
	 * Answers -1 for every name, so this factory offers no lookup from a type name to a mapping
	 * index.
	 */
	public int getTypeIndex(String typename) {
		return -1;
	}
	/**
	 * The first call constructs the factory and stores it in m_inst; later calls skip construction
	 * and return that same object.
	 */
	public static IBindingFactory getInstance() {
		if (m_inst == null) {
			m_inst = new JiBX_cartridge_jibxFactory();
		}
		return m_inst;
	}
	/**
	 * Constructor. Creates factory instance. This is never called directly, since factory instances are shared. Use
	 * the getInstance() method to acquire an instance.
	 */
	private JiBX_cartridge_jibxFactory() {
		/* per-mapping tables span all 155 mappings; only the leading entries are set */
		m_unmarshallers = Arrays.copyOf(m_unmarshallers, 155);
		// Java runs the field initializers declared below before this constructor body, so each
		// copy starts from the 15-entry literal and appends 140 nulls. For example,
		// m_marshallers[19], the slot for ReportDefinitions, ends up null.
		m_marshallers = Arrays.copyOf(m_marshallers, 155);
		// Pads the names the same way, so no mapping from index 15 on has an element name here,
		// just as it has no access class.
		m_globalNames = Arrays.copyOf(m_globalNames, 155);
		// Padding keeps this array as long as the other per-mapping tables, so a lookup at any
		// index from 0 to 154 stays in bounds.
		m_globalUris = Arrays.copyOf(m_globalUris, 155);
	}
	/**
	 * Names the access class used to read mapping i, in the same order as the first 15 entries of
	 * m_classes. The access classes shown implement both IUnmarshaller and IMarshaller, which is
	 * why the same names appear again in m_marshallers.
	 */
	private String[] m_unmarshallers = {
		"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxIdentity_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxRelationship_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxDependency_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxIncompatible_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxSupersede_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxManifest_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxAttribute_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxCartridge_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxComponent_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxItem_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxCartFile_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxBlob_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxBindingItem_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMonitoringPolicyItem_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxInstallersBindingItem_access" };
	/**
	 * Holds the same 15 names as m_unmarshallers, but as a separate array that the constructor
	 * pads on its own and that goes only to the marshalling context.
	 */
	private String[] m_marshallers = {
		"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxIdentity_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxRelationship_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxDependency_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxIncompatible_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxSupersede_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxManifest_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxAttribute_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxCartridge_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxComponent_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxItem_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxCartFile_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxBlob_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxBindingItem_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMonitoringPolicyItem_access",
			"com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxInstallersBindingItem_access" };
	/**
	 * Namespace table indexed by namespace number. The access classes write their elements with
	 * index 0, and the other two entries sit at positions 1 and 2.
	 */
	private String[] m_uris = {
		"",
			"http://www.w3.org/XML/1998/namespace",
			"http://www.w3.org/2001/XMLSchema-instance" };
	private String[] m_prefixes = {
		"",
			"xml",
			"xsi" };
	/**
	 * Index 9, Item, is null, so no root element selects that mapping by name. Its subtypes are
	 * matched on their own elements instead; InstallersBindingItem, for example, accepts index 9
	 * in isExtension and checks for file in isPresent. Indices 10, 12, 13 and 14 all use file, so
	 * the element name alone does not tell these mappings apart.
	 */
	private String[] m_globalNames = {
		"identity",
			"relationship",
			"dependency",
			"incompatible",
			"supersede",
			"manifest",
			"attr",
			"cartridge",
			"component",
			null,
			"file",
			"blob",
			"file",
			"file",
			"file" };
	/**
	 * All 15 literal entries are null and padding adds only nulls, so every mapping's element
	 * namespace is null.
	 */
	private String[] m_globalUris = {
		null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null };
	/**
	 * No ID names are defined; this null is passed directly to each new unmarshalling context.
	 */
	private String[] m_idNames = null;
	/**
	 * Lists classes in mapping index order. Only the first 15 have element names and access
	 * classes in the tables above; the other 140 have none here. The length, 155, is the mapping
	 * count used in createUnmarshallingContext and in the constructor's padding.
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
			"com.raldaro.nitro.service.sl.impl.support.SupportBundle" };
}
