/*
 * Supplies the JiBX runtime with the tables for an output-only binding that writes
 * LegacyPersistableScript objects as persistable-script XML elements. The private constructor
 * fills string arrays that are addressed by class position. createMarshallingContext hands the
 * class, marshaller and namespace arrays, together with this factory, to a new MarshallingContext.
 * Slot 22 is the only slot that gets a marshaller and an element name. A single instance is
 * created lazily by getInstance, and reading XML through this binding is refused.
 */
package com.raldaro.nitro.upgrade.policy.script;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;

/**
 * Implements IBindingFactory so JiBX runtime code can get contexts and binding tables for the
 * SaveScript_v1030 binding; instances come only from getInstance, because the constructor is
 * private.
 */
public class JiBX_SaveScript_v1030Factory implements IBindingFactory {
   /**
    * Holds the one factory after getInstance has run; it stays null until the first call.
    */
   private static IBindingFactory m_inst;
   /**
    * Marshaller class names by class index; the array has 155 slots, and only index 22 is set,
    * naming the class that writes LegacyPersistableScript.
    */
   private String[] m_marshallers;
   private String[] m_unmarshallers;
   /**
    * Fully qualified names of the mapped classes, where position matters: index 22 is
    * LegacyPersistableScript and index 23 is its meta information class, matching the hard-coded
    * indexes used inside LegacyPersistableScript.
    */
   private String[] m_classes;
   /**
    * Namespace URIs referenced by index; every element and attribute written by the shown
    * marshalling code passes index 0.
    */
   private String[] m_uris;
   private String[] m_prefixes;
   /**
    * Root element names by class index; slot 22 holds the same persistable-script name that the
    * access marshaller writes as its start and end tag.
    */
   private String[] m_globalNames;
   /**
    * Namespace of each root element by class index, kept parallel to m_globalNames.
    */
   private String[] m_globalUris;
   private String[] m_idNames;

   private JiBX_SaveScript_v1030Factory() {
      // Allocates 155 slots addressed by class index and fills only the one for
      // LegacyPersistableScript.
      this.m_marshallers = new String[155];
      // Index 22 lines up with m_classes[22], with JiBX_getIndex() returning 22, and with
      // getMarshaller(22, ...) in LegacyPersistableScript.marshal, so marshalling a script through
      // this binding reaches the access class's marshal method.
      this.m_marshallers[22] = "com.raldaro.nitro.upgrade.policy.script.JiBX_SaveScript_v1030LegacyPersistableScript_access";
      // Order is fixed: moving an entry changes its index and breaks the hard-coded 22 and 23 used
      // by the marshalling code in LegacyPersistableScript.
      this.m_classes = new String[]{"com.raldaro.nitro.service.cartridge.api.Identity", "com.raldaro.nitro.service.cartridge.api.Relationship", "com.raldaro.nitro.service.cartridge.api.Dependency", "com.raldaro.nitro.service.cartridge.api.Incompatible", "com.raldaro.nitro.service.cartridge.api.Supersede", "com.raldaro.nitro.service.cartridge.api.Manifest", "com.raldaro.nitro.service.cartridge.api.Attribute", "com.raldaro.nitro.service.cartridge.api.Cartridge", "com.raldaro.nitro.service.cartridge.api.Component", "com.raldaro.nitro.service.cartridge.api.Item", "com.raldaro.nitro.service.cartridge.api.CartFile", "com.raldaro.nitro.service.cartridge.api.Blob", "com.raldaro.nitro.service.cartridge.api.BindingItem", "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem", "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem", "com.raldaro.nitro.service.cartridge.api.ext.Binding", "com.raldaro.nitro.service.cartridge.api.ext.Adapter", "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest", "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo", "com.raldaro.nitro.service.reporting.ReportDefinitions", "com.raldaro.nitro.service.reporting.ReportDefinitionImpl", "com.raldaro.nitro.service.reporting.ReportParameterImpl", "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript", "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation", "com.raldaro.nitro.service.security.auth.SecUser", "com.raldaro.nitro.service.security.auth.base.BaseSecUser", "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig", "com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig", "com.raldaro.nitro.service.security.auth.SecGroup", "com.raldaro.nitro.service.security.auth.base.BaseSecGroup", "com.raldaro.nitro.service.security.auth.SecRole", "com.raldaro.nitro.service.security.auth.base.BaseSecRole", "com.raldaro.nitro.service.security.auth.SecGroupNesting", "com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting", "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm", "com.raldaro.nitro.service.security.jibx.SecUserObjectPerm", "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation", "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation", "com.raldaro.nitro.service.security.jibx.SecUserRoleRelation", "com.raldaro.nitro.service.security.auth.SecObject", "com.raldaro.nitro.service.security.auth.base.BaseSecObject", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage", "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration", "com.raldaro.nitro.service.rule.rule.SimpleRule", "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily", "com.raldaro.nitro.service.rule.rule.UtilityRule", "com.raldaro.nitro.service.rule.rule.Rule", "com.raldaro.nitro.service.rule.rule.FiringStrategy", "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy", "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy", "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy", "com.raldaro.nitro.service.rule.expression.Expression", "com.raldaro.nitro.service.rule.expression.Message", "com.raldaro.nitro.service.rule.expression.RegistryVariableReference", "com.raldaro.nitro.service.rule.expression.VariableReference", "com.raldaro.nitro.service.rule.rule.Severity", "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity", "com.raldaro.nitro.service.rule.rule.ConditionalSeverity", "com.raldaro.nitro.service.action.ActionHandler", "com.raldaro.nitro.service.schedule.Schedule", "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl", "com.raldaro.nitro.service.schedule.TimePeriodSchedule", "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule", "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule", "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule", "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule", "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.CalendarBasedSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule", "com.raldaro.nitro.service.schedule.CompoundSchedule", "com.raldaro.nitro.service.schedule.UnionSchedule", "com.raldaro.nitro.service.schedule.AllInclusiveSchedule", "com.raldaro.nitro.service.schedule.NamedScheduleReference", "com.raldaro.nitro.service.schedule.OffsetSchedule", "com.raldaro.nitro.service.derivation.DerivationDefinition", "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition", "com.raldaro.nitro.service.derivation.DerivationCalculation", "com.raldaro.nitro.service.persistence.config.impl.ViewImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView", "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl", "com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl", "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle", "com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod", "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema", "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView", "com.raldaro.nitro.service.persistence.config.impl.TableImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Column", "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping", "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl", "com.raldaro.nitro.service.registry.RegistryVariable", "com.raldaro.nitro.service.registry.RegistryValue", "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue", "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue", "com.raldaro.nitro.service.registry.PerformanceCalendar", "com.raldaro.nitro.service.registry.IndirectValue", "com.raldaro.nitro.service.registry.RegistryReferenceValue", "com.raldaro.nitro.service.registry.ScriptValue", "com.raldaro.nitro.service.registry.PasswordValue", "com.raldaro.nitro.service.config.model.common.PersistableConfigModel", "com.raldaro.nitro.service.config.model.agent.fgl4.Asp", "com.raldaro.nitro.service.config.model.agent.fgl4.Structure", "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList", "com.raldaro.nitro.service.config.model.agent.fgl4.Row", "com.raldaro.nitro.service.threshold.impl.ThresholdImpl", "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl", "com.raldaro.nitro.service.baseline.BaselineConfigEntry", "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property", "com.raldaro.nitro.service.reporting.ScheduledReportImpl", "com.raldaro.nitro.service.scripting.PersistableScript", "com.raldaro.nitro.service.scripting.named.NamedScriptImpl", "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl", "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl", "com.raldaro.nitro.service.scripting.named.ScriptAnnotationContainerImpl", "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl", "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl", "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl", "com.raldaro.nitro.service.model.ModelAssociationImpl", "com.raldaro.nitro.service.model.PropertyFormulaImpl", "com.raldaro.nitro.service.model.ModelQueryImpl", "com.raldaro.nitro.service.model.ConstantValueImpl", "com.raldaro.nitro.service.model.TopologyQueryImpl", "com.raldaro.nitro.service.model.CriteriaQueryImpl", "com.raldaro.nitro.service.model.QueryCriterionImpl", "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl", "com.raldaro.nitro.service.auditing.AuditingLog", "com.raldaro.nitro.service.auditing.AuditingRecord", "com.raldaro.nitro.service.sl.impl.support.SupportBundle"};
      // Three URIs; the prefix array below must keep the same length and order.
      this.m_uris = new String[]{"", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance"};
      // Prefixes are parallel to m_uris, so index 0 has no prefix, index 1 maps to "xml" and
      // index 2 maps to "xsi".
      this.m_prefixes = new String[]{"", "xml", "xsi"};
      // Same 155-slot layout as m_marshallers, so a class index selects its element name directly.
      this.m_globalNames = new String[155];
      // This is the only element name set, so no other class gets a root element from this
      // binding.
      this.m_globalNames[22] = "persistable-script";
      this.m_globalUris = new String[155];
      // The persistable-script root element is written with no namespace URI.
      this.m_globalUris[22] = null;
      this.m_idNames = null;
   }

   /**
    * Returns a new context on every call, built from the class, marshaller and URI tables plus
    * this factory; the prefix and element-name tables are reachable through the getters below.
    */
   public IMarshallingContext createMarshallingContext() {
      return new MarshallingContext(this.m_classes, this.m_marshallers, this.m_uris, this);
   }

   /**
    * Any attempt to parse XML with this binding ends here with UnsupportedOperationException;
    * reading older script XML uses the ReadScript_v1020 binding, which is listed next to this one
    * in LegacyPersistableScript.JiBX_bindingList.
    */
   public IUnmarshallingContext createUnmarshallingContext() {
      throw new UnsupportedOperationException("Binding is output only - cannot create marshaller");
   }

   public int getCompilerVersion() {
      return 131072;
   }

   public String getCompilerDistribution() {
      return "jibx_1_1";
   }

   /**
    * Returns the field's own array rather than a copy, as do the other table getters below.
    */
   public String[] getNamespaces() {
      return this.m_uris;
   }

   public String[] getPrefixes() {
      return this.m_prefixes;
   }

   public String[] getMappedClasses() {
      return this.m_classes;
   }

   /**
    * Parallel to getElementNames(): for index 22 the two getters give the name persistable-script
    * and a null namespace.
    */
   public String[] getElementNamespaces() {
      return this.m_globalUris;
   }

   public String[] getElementNames() {
      return this.m_globalNames;
   }

   /**
    * Reports -1 for every name, so no type can be found by name in this binding.
    */
   public int getTypeIndex(String name) {
      return -1;
   }

   /**
    * Creates the factory on the first call and returns that same instance on every later call.
    */
   public static IBindingFactory getInstance() {
      if(m_inst == null) {
         m_inst = new JiBX_SaveScript_v1030Factory();
      }

      return m_inst;
   }
}
