/*
 * Supplies the lookup tables the marshalling runtime uses to find, for each mapped class, the
 * class that reads or writes it and the element it is bound to. Of the 155 class slots, only slot
 * 41 (BasePkgPackage) has an accessor and a global element, and the private constructor fills
 * both. The factory is obtained through getInstance. The context methods hand these same arrays to
 * every new marshalling or unmarshalling context, so a slot number means the same class in every
 * table.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_BasePkgFactory implements IBindingFactory {

	/**
	 * Single shared factory, created on the first getInstance call and returned on every later
	 * one.
	 */
	private static IBindingFactory m_inst;

	/**
	 * Unmarshaller class names, indexed like m_classes. A null slot means no reader is registered
	 * for that class, and only index 41 is set, in the constructor.
	 */
	private String[] m_unmarshallers = new String[155];

	/**
	 * Marshaller class names, indexed the same way; slot 41 names the same accessor class as
	 * m_unmarshallers because that class implements both directions.
	 */
	private String[] m_marshallers = new String[155];

	/**
	 * Mapped class names whose positions are the shared slot numbers. There are 155 entries,
	 * matching the 155-slot tables below and the count passed to UnmarshallingContext.
	 * BasePkgPackage sits at 0-based index 41, which is why the constructor fills slot 41.
	 * Inserting or removing an entry shifts every later index and breaks that link. Nested classes
	 * use the binary name with '$'.
	 */
	private String[] m_classes = new String[] { "com.raldaro.nitro.service.cartridge.api.Identity",
			"com.raldaro.nitro.service.cartridge.api.Relationship", "com.raldaro.nitro.service.cartridge.api.Dependency",
			"com.raldaro.nitro.service.cartridge.api.Incompatible", "com.raldaro.nitro.service.cartridge.api.Supersede",
			"com.raldaro.nitro.service.cartridge.api.Manifest", "com.raldaro.nitro.service.cartridge.api.Attribute",
			"com.raldaro.nitro.service.cartridge.api.Cartridge", "com.raldaro.nitro.service.cartridge.api.Component",
			"com.raldaro.nitro.service.cartridge.api.Item", "com.raldaro.nitro.service.cartridge.api.CartFile",
			"com.raldaro.nitro.service.cartridge.api.Blob", "com.raldaro.nitro.service.cartridge.api.BindingItem",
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
			"com.raldaro.nitro.service.rule.rule.UtilityRule", "com.raldaro.nitro.service.rule.rule.Rule",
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

	/**
	 * Namespace table addressed by index when writing: 0 is no namespace, 1 the XML namespace, 2
	 * the schema-instance namespace and 3 the package namespace. The accessor calls
	 * startTagNamespaces and endTag with index 3, so this order must stay fixed, and m_prefixes
	 * must stay aligned with it.
	 */
	private String[] m_uris = new String[] { "", "http://www.w3.org/XML/1998/namespace",
			"http://www.w3.org/2001/XMLSchema-instance", "http://www.raldaro.com/xml/ns/spi" };

	/**
	 * Prefixes that line up with m_uris from index 0. "BasePackage" sits at index 3 here, matching
	 * the namespace the marshaller attaches it to when it writes the element.
	 */
	private String[] m_prefixes = new String[] { "", "xml", "xsi", "BasePackage" };

	/**
	 * Local name of the top-level element bound to each class slot, passed to the unmarshalling
	 * context together with m_globalUris; slot 41 is "package" and the rest stay null.
	 */
	private String[] m_globalNames = new String[155];

	/**
	 * Namespace URI for each slot of m_globalNames; a name and a URI at the same index together
	 * identify the element for that class.
	 */
	private String[] m_globalUris = new String[155];

	/**
	 * No ID names are defined, so the unmarshalling context receives null for them.
	 */
	private String[] m_idNames = null;

	/**
	 * Private, so instances come only from getInstance. Registers slot 41 with one accessor class
	 * for both reading and writing, and binds it to the "package" element in the package
	 * namespace.
	 */
	private JiBX_BasePkgFactory() {

		m_unmarshallers[41] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_BasePkgBasePkgPackage_access";
		m_marshallers[41] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_BasePkgBasePkgPackage_access";
		m_globalNames[41] = "package";
		m_globalUris[41] = "http://www.raldaro.com/xml/ns/spi";

	}

	public IMarshallingContext createMarshallingContext() {

		// The marshalling context gets m_uris so it can resolve the namespace indexes the
		// accessors pass, such as 3 for "package".
		return new MarshallingContext(m_classes, m_marshallers, m_uris, this);

	}

	public IUnmarshallingContext createUnmarshallingContext() {

		// 155 is the number of class slots and must agree with the length of m_classes and of
		// every per-slot array.
		return new UnmarshallingContext(155, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);

	}

	public int getCompilerVersion() {

		return 131072;

	}

	public String getCompilerDistribution() {

		return "jibx_1_1";

	}

	public String[] getNamespaces() {

		// Returns the internal array itself, not a copy, so writing into it changes the table that
		// every later context sees; the same holds for the other getters below.
		return m_uris;

	}

	public String[] getPrefixes() {

		return m_prefixes;

	}

	public String[] getMappedClasses() {

		// The 155-entry list whose positions are the slot numbers used by every other table here.
		return m_classes;

	}

	public String[] getElementNamespaces() {

		// Aligned by slot with getElementNames; only slot 41 is non-null.
		return m_globalUris;

	}

	public String[] getElementNames() {

		return m_globalNames;

	}

	public int getTypeIndex(String name) {

		// Answers -1 for every name, so no type name resolves to an index through this factory.
		return -1;

	}

	public static IBindingFactory getInstance() {

		if (m_inst == null)
			m_inst = new JiBX_BasePkgFactory();
		return m_inst;

	}

}
