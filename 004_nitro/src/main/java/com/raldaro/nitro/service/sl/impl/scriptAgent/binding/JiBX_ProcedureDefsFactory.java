/*
 * Supplies the JiBX runtime with the lookup tables for one binding and hands out marshalling and
 * unmarshalling contexts built from them. The constructor fills parallel arrays of length 155
 * indexed by mapped class. Only slot 48 holds a handler class name, an element name ("package")
 * and an element namespace. Contexts created here can therefore read and write only the
 * ProcedurePackage element, through JiBX_ProcedureDefsProcedurePackage_access. Callers get the
 * shared instance from getInstance and then ask it for a context. The arrays are set once in the
 * constructor, and the getters return those same arrays.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ProcedureDefsFactory
  implements IBindingFactory
{
  /**
   * Handler class names by class index, used for writing. Only index 48 is filled; every other
   * slot stays null.
   */
  private String[] m_marshallers;
  /**
   * Shared instance that getInstance creates on its first call and returns on each later call.
   */
  private static IBindingFactory m_inst;
  /**
   * Handler class names by class index, used for reading, laid out the same way as m_marshallers.
   */
  private String[] m_unmarshallers;
  /**
   * Mapped class names whose positions are the class indexes used by the other arrays and by the
   * handlers, so their order carries meaning.
   */
  private String[] m_classes;
  /**
   * Namespace URIs by namespace index. Handlers pass these positions as plain numbers, for example
   * 3 for the spi namespace.
   */
  private String[] m_uris;
  /**
   * Prefixes parallel to m_uris: position i is the prefix for namespace i, so index 3 pairs
   * "Procedure" with the spi URI.
   */
  private String[] m_prefixes;
  /**
   * Root element local names by class index, with null for classes that have no root element here.
   */
  private String[] m_globalNames;
  /**
   * Root element namespace URIs by class index, kept parallel to m_globalNames.
   */
  private String[] m_globalUris;
  /**
   * Id-name table for the unmarshalling context; it is set to null, so none is supplied.
   */
  private String[] m_idNames;
  
  private JiBX_ProcedureDefsFactory()
  {
    // Sized 155 to match the count passed to the UnmarshallingContext constructor in
    // createUnmarshallingContext. Each index must fit inside this bound.
    String[] unmarshallers = new String[155];
    
    // Slot 48 matches the position of ProcedurePackage in m_classes, so reading that class is
    // routed to the access handler.
    unmarshallers[48] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ProcedureDefsProcedurePackage_access";
    
    this.m_unmarshallers = unmarshallers;
    String[] marshallers = new String[155];
    // The same handler class is used for writing, because it implements both directions.
    marshallers[48] = "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ProcedureDefsProcedurePackage_access";
    
    this.m_marshallers = marshallers;
    // Positions are fixed: index 44 is LogPackage, which matches LogPackage.JiBX_getIndex, and
    // index 48 is ProcedurePackage. Inserting or reordering entries would shift those indexes and
    // send lookups to the wrong handler.
    this.m_classes = new String[] { "com.raldaro.nitro.service.cartridge.api.Identity", "com.raldaro.nitro.service.cartridge.api.Relationship", "com.raldaro.nitro.service.cartridge.api.Dependency", "com.raldaro.nitro.service.cartridge.api.Incompatible", "com.raldaro.nitro.service.cartridge.api.Supersede", "com.raldaro.nitro.service.cartridge.api.Manifest", "com.raldaro.nitro.service.cartridge.api.Attribute", "com.raldaro.nitro.service.cartridge.api.Cartridge", "com.raldaro.nitro.service.cartridge.api.Component", "com.raldaro.nitro.service.cartridge.api.Item", "com.raldaro.nitro.service.cartridge.api.CartFile", "com.raldaro.nitro.service.cartridge.api.Blob", "com.raldaro.nitro.service.cartridge.api.BindingItem", "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem", "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem", "com.raldaro.nitro.service.cartridge.api.ext.Binding", "com.raldaro.nitro.service.cartridge.api.ext.Adapter", "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest", "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo", "com.raldaro.nitro.service.reporting.ReportDefinitions", "com.raldaro.nitro.service.reporting.ReportDefinitionImpl", "com.raldaro.nitro.service.reporting.ReportParameterImpl", "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScript", "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation", "com.raldaro.nitro.service.security.auth.SecUser", "com.raldaro.nitro.service.security.auth.base.BaseSecUser", "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig", "com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig", "com.raldaro.nitro.service.security.auth.SecGroup", "com.raldaro.nitro.service.security.auth.base.BaseSecGroup", "com.raldaro.nitro.service.security.auth.SecRole", "com.raldaro.nitro.service.security.auth.base.BaseSecRole", "com.raldaro.nitro.service.security.auth.SecGroupNesting", "com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting", "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm", "com.raldaro.nitro.service.security.jibx.SecUserObjectPerm", "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation", "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation", "com.raldaro.nitro.service.security.jibx.SecUserRoleRelation", "com.raldaro.nitro.service.security.auth.SecObject", "com.raldaro.nitro.service.security.auth.base.BaseSecObject", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField", "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage", "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration", "com.raldaro.nitro.service.rule.rule.SimpleRule", "com.raldaro.nitro.service.rule.rule.RuleSeverityFamily", "com.raldaro.nitro.service.rule.rule.UtilityRule", "com.raldaro.nitro.service.rule.rule.Rule", "com.raldaro.nitro.service.rule.rule.FiringStrategy", "com.raldaro.nitro.service.rule.rule.AbstractFiringStrategy", "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy", "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy", "com.raldaro.nitro.service.rule.expression.Expression", "com.raldaro.nitro.service.rule.expression.Message", "com.raldaro.nitro.service.rule.expression.RegistryVariableReference", "com.raldaro.nitro.service.rule.expression.VariableReference", "com.raldaro.nitro.service.rule.rule.Severity", "com.raldaro.nitro.service.rule.rule.UnconditionalSeverity", "com.raldaro.nitro.service.rule.rule.ConditionalSeverity", "com.raldaro.nitro.service.action.ActionHandler", "com.raldaro.nitro.service.schedule.Schedule", "com.raldaro.nitro.service.schedule.service.NamedScheduleImpl", "com.raldaro.nitro.service.schedule.TimePeriodSchedule", "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule", "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule", "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule", "com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule", "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule", "com.raldaro.nitro.service.schedule.CalendarBasedSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule", "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule", "com.raldaro.nitro.service.schedule.CompoundSchedule", "com.raldaro.nitro.service.schedule.UnionSchedule", "com.raldaro.nitro.service.schedule.AllInclusiveSchedule", "com.raldaro.nitro.service.schedule.NamedScheduleReference", "com.raldaro.nitro.service.schedule.OffsetSchedule", "com.raldaro.nitro.service.derivation.DerivationDefinition", "com.raldaro.nitro.service.derivation.ComplexDerivationDefinition", "com.raldaro.nitro.service.derivation.DerivationCalculation", "com.raldaro.nitro.service.persistence.config.impl.ViewImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView", "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl", "com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl", "com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle", "com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod", "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema", "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView", "com.raldaro.nitro.service.persistence.config.impl.TableImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.Column", "com.raldaro.nitro.service.persistence.config.impl.ColumnImpl", "com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping", "com.raldaro.nitro.service.persistence.config.impl.ColumnMappingImpl", "com.raldaro.nitro.service.registry.RegistryVariable", "com.raldaro.nitro.service.registry.RegistryValue", "com.raldaro.nitro.service.registry.TopologyTypeRegistryValue", "com.raldaro.nitro.service.registry.TopologyObjectRegistryValue", "com.raldaro.nitro.service.registry.PerformanceCalendar", "com.raldaro.nitro.service.registry.IndirectValue", "com.raldaro.nitro.service.registry.RegistryReferenceValue", "com.raldaro.nitro.service.registry.ScriptValue", "com.raldaro.nitro.service.registry.PasswordValue", "com.raldaro.nitro.service.config.model.common.PersistableConfigModel", "com.raldaro.nitro.service.config.model.agent.fgl4.Asp", "com.raldaro.nitro.service.config.model.agent.fgl4.Structure", "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList", "com.raldaro.nitro.service.config.model.agent.fgl4.Row", "com.raldaro.nitro.service.threshold.impl.ThresholdImpl", "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl", "com.raldaro.nitro.service.threshold.impl.BaselineThresholdBoundImpl", "com.raldaro.nitro.service.baseline.BaselineConfigEntry", "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property", "com.raldaro.nitro.service.reporting.ScheduledReportImpl", "com.raldaro.nitro.service.scripting.PersistableScript", "com.raldaro.nitro.service.scripting.named.NamedScriptImpl", "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl", "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl", "com.raldaro.nitro.service.scripting.named.ScriptAnnotationContainerImpl", "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl", "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl", "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl", "com.raldaro.nitro.service.model.ModelAssociationImpl", "com.raldaro.nitro.service.model.PropertyFormulaImpl", "com.raldaro.nitro.service.model.ModelQueryImpl", "com.raldaro.nitro.service.model.ConstantValueImpl", "com.raldaro.nitro.service.model.TopologyQueryImpl", "com.raldaro.nitro.service.model.CriteriaQueryImpl", "com.raldaro.nitro.service.model.QueryCriterionImpl", "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl", "com.raldaro.nitro.service.auditing.AuditingLog", "com.raldaro.nitro.service.auditing.AuditingRecord", "com.raldaro.nitro.service.sl.impl.support.SupportBundle" };
    



    // Index 0 is the empty namespace, which is why LogPackage writes its attributes with namespace
    // 0. Index 3 is the spi namespace that the ProcedurePackage element uses.
    this.m_uris = new String[] { "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance", "http://www.raldaro.com/xml/ns/spi" };
    


    // These prefixes line up with m_uris: "" for no namespace, "xml", "xsi", and "Procedure" for
    // the spi URI.
    this.m_prefixes = new String[] { "", "xml", "xsi", "Procedure" };
    String[] globalNames = new String[155];
    // An element named package at slot 48 is recognised as the root for ProcedurePackage.
    globalNames[48] = "package";
    
    this.m_globalNames = globalNames;
    String[] globalUris = new String[155];
    // Paired with globalNames[48], so the root element matches only when both its local name and
    // its namespace agree.
    globalUris[48] = "http://www.raldaro.com/xml/ns/spi";
    
    this.m_globalUris = globalUris;
    // No id names are registered, and this null is passed straight into each unmarshalling
    // context.
    this.m_idNames = null;
  }
  
  public IMarshallingContext createMarshallingContext() {
    // Builds a fresh writing context on every call from the class, handler and namespace tables,
    // passing this factory as its owner.
    return new MarshallingContext(this.m_classes, this.m_marshallers, this.m_uris, this);
  }
  
  public IUnmarshallingContext createUnmarshallingContext() {
    // Builds a fresh reading context on every call. The 155 must equal the length of the handler,
    // name and URI arrays passed with it.
    return new UnmarshallingContext(155, this.m_unmarshallers, this.m_globalUris, this.m_globalNames, this.m_idNames, this);
  }
  
  public int getCompilerVersion() {
    // Returns a fixed constant and reads no table.
    return 131072;
  }
  
  public String getCompilerDistribution() {
    // Returns a fixed distribution label.
    return "jibx_1_1";
  }
  
  public String[] getNamespaces() {
    // Returns the field itself, so a change made by a caller would alter the table that later
    // contexts use.
    return this.m_uris;
  }
  
  public String[] getPrefixes() {
    return this.m_prefixes;
  }
  
  public String[] getMappedClasses() {
    // Returns the live class table, whose order defines every class index.
    return this.m_classes;
  }
  
  public String[] getElementNamespaces() {
    return this.m_globalUris;
  }
  
  public String[] getElementNames() {
    return this.m_globalNames;
  }
  
  /**
   * Returns -1 for every name, including null, so no type is ever found by name through this
   * factory.
   */
  public int getTypeIndex(String typeName) {
    return -1;
  }
  
  /**
   * Creates the instance lazily on the first call and returns that same instance afterwards.
   */
  public static IBindingFactory getInstance() {
    if (m_inst == null) {
      m_inst = new JiBX_ProcedureDefsFactory();
    }
    return m_inst;
  }
}
