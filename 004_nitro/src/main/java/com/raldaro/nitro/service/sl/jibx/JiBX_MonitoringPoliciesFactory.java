/*
 * Supplies the JiBX runtime with the lookup tables it needs to turn the rule, schedule,
 * persistence, registry, threshold, scripting, security and auditing objects named here into XML
 * and back. The private constructor fills several parallel arrays that share one mapping index:
 * bound class names, marshaller and unmarshaller class names, and, for some indexes, a global
 * element name and its namespace. createMarshallingContext and createUnmarshallingContext pass
 * those arrays into a fresh JiBX context on each call, and the getters return the same arrays
 * rather than copies. getInstance builds the object on its first call and returns the stored one
 * afterwards.
 */
package com.raldaro.nitro.service.sl.jibx;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Every table is read by position: index i of classes, marshallers, unmarshallers, globalNames and
 * globalUris all describe the same mapping. For example, index 24 holds the class SecUser, the
 * handler JiBX_securitySecUser_access in both handler tables, the element name "sec-user" and a
 * null namespace. Any edit has to keep that alignment across all five tables, or one class would
 * be written or read by another class's handler.
 */
public class JiBX_MonitoringPoliciesFactory implements IBindingFactory {
    /**
     * Holds the one factory built by getInstance; it stays null until that method first runs and
     * no code here clears it afterwards.
     */
    private static IBindingFactory instance = null;

    /**
     * Marshaller class names, one slot per mapping index out of 159. Slots 0–23, 41–48, 54, 94,
     * 140 and 154 stay null, so the classes at those positions in classes have no marshaller
     * listed in this table.
     */
    private String[] marshallers;

    /**
     * Unmarshaller class names by mapping index; the constructor fills exactly the same slots with
     * exactly the same names as the marshaller table, so each listed handler class serves both
     * directions for its slot.
     */
    private String[] unmarshallers;

    /**
     * Fully qualified names of the bound classes; the position in this array is the mapping index
     * that every other table uses, running from Identity at 0 to java.util.Map at 158.
     */
    private String[] classes;

    /**
     * Namespace URIs that contexts refer to by position; slot 0 holds the empty string, and slots
     * 1 and 2 hold the XML namespace and the XML Schema instance namespace.
     */
    private String[] uris;

    /**
     * Prefixes for the namespace URIs, kept in the same order as uris so that a namespace and its
     * prefix share an index.
     */
    private String[] prefixes;

    /**
     * Top-level element name for each mapping index, or null where the mapping has no element of
     * its own, as at index 25 (BaseSecUser), 53 (Rule) or 137 (NamedScriptImpl).
     */
    private String[] globalNames;

    /**
     * Namespace URI for each global element, parallel to globalNames. Every slot the constructor
     * assigns is set to null, matching the unassigned slots, so none of the element names here
     * carries a namespace URI.
     */
    private String[] globalUris;

    /**
     * Set to null by the constructor and handed unchanged to each unmarshalling context as its
     * list of ID class names.
     */
    private String[] idNames;

    /**
     * Builds each table in a local array, fills it, and only then stores it in its field, working
     * through unmarshallers, marshallers, classes, uris, prefixes, globalNames, globalUris and
     * idNames in that order. No other method writes these fields, so once the constructor returns
     * they hold the final tables for the factory's whole life. Being private, it is reached only
     * through getInstance.
     */
    private JiBX_MonitoringPoliciesFactory() {
        // Sized at 159, the same length as the classes array and the count that
        // createUnmarshallingContext passes; writing to index 159 or above would throw
        // ArrayIndexOutOfBoundsException.
        String[] unmarshallerNames = new String[159];
        // Slots 24 to 40 cover the security objects; a plain class and its base class, such as
        // SecUser at 24 and BaseSecUser at 25, each get their own access handler.
        unmarshallerNames[24] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecUser_access";
        unmarshallerNames[25] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecUser_access";
        unmarshallerNames[26] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecJaasLdapConfig_access";
        unmarshallerNames[27] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecJaasLdapConfig_access";
        unmarshallerNames[28] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecGroup_access";
        unmarshallerNames[29] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecGroup_access";
        unmarshallerNames[30] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecRole_access";
        unmarshallerNames[31] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecRole_access";
        unmarshallerNames[32] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecGroupNesting_access";
        unmarshallerNames[33] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecGroupNesting_access";
        // Slots 34 to 38 point into the security.jibx package, and the classes at those same
        // positions in classes sit in that package too, unlike the neighbouring auth classes.
        unmarshallerNames[34] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecRoleObjectPerm_access";
        unmarshallerNames[35] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecUserObjectPerm_access";
        unmarshallerNames[36] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecUserGroupRelation_access";
        unmarshallerNames[37] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecGroupRoleRelation_access";
        unmarshallerNames[38] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecUserRoleRelation_access";
        unmarshallerNames[39] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecObject_access";
        unmarshallerNames[40] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecObject_access";
        // The next filled slot after 40 is 49; slots 41 to 48, which hold the scriptAgent binding
        // classes in classes, get no unmarshaller.
        unmarshallerNames[49] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFoglightConfiguration_access";
        // Slots 50 to 53 cover the rule types; each handler here serves the class at the same
        // position in classes, for example SimpleRule at 50.
        unmarshallerNames[50] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesSimpleRule_access";
        unmarshallerNames[51] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesRuleSeverityFamily_access";
        unmarshallerNames[52] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesUtilityRule_access";
        unmarshallerNames[53] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesRule_access";
        // Slot 54 is skipped: classes[54], FiringStrategy, has no handler of its own, while
        // AbstractFiringStrategy at 55 does.
        unmarshallerNames[55] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesAbstractFiringStrategy_access";
        unmarshallerNames[56] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesInstantiationDelayFiringStrategy_access";
        unmarshallerNames[57] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesHitRateFiringStrategy_access";
        // Slots 58 to 61 cover the expression classes, whose handlers live in rule.expression like
        // the classes they serve.
        unmarshallerNames[58] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesExpression_access";
        unmarshallerNames[59] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesMessage_access";
        unmarshallerNames[60] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesRegistryVariableReference_access";
        unmarshallerNames[61] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesVariableReference_access";
        // Slot 62 is Severity, and 63 and 64 are the unconditional and conditional forms that
        // follow it in classes.
        unmarshallerNames[62] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesSeverity_access";
        unmarshallerNames[63] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesUnconditionalSeverity_access";
        unmarshallerNames[64] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesConditionalSeverity_access";
        unmarshallerNames[65] = "com.raldaro.nitro.service.action.JiBX_MonitoringPoliciesActionHandler_access";
        // A handler's package need not match its bound class: this slot pairs schedule.Schedule in
        // classes with a handler in cartridge.api, so a handler cannot be located by looking in
        // the bound class's package.
        unmarshallerNames[66] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesSchedule_access";
        // Slots 67 to 90 cover the schedule classes one for one with classes; 67 alone lives in
        // the schedule.service package.
        unmarshallerNames[67] = "com.raldaro.nitro.service.schedule.service.JiBX_MonitoringPoliciesNamedScheduleImpl_access";
        unmarshallerNames[68] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesTimePeriodSchedule_access";
        unmarshallerNames[69] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesSimpleRecurrenceSchedule_access";
        unmarshallerNames[70] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarTimePeriodSchedule_access";
        unmarshallerNames[71] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarSimpleRecurrenceSchedule_access";
        unmarshallerNames[72] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesDailyRecurrenceSchedule_access";
        unmarshallerNames[73] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesWeeklyRecurrenceSchedule_access";
        unmarshallerNames[74] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesMonthlyRecurrenceSchedule_access";
        unmarshallerNames[75] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesYearlyRecurrenceSchedule_access";
        unmarshallerNames[76] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarDayBeginEndTimeSchedule_access";
        unmarshallerNames[77] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesWholeDayRecurrenceSchedule_access";
        unmarshallerNames[78] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesDailyRecurrenceWholeDaySchedule_access";
        unmarshallerNames[79] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesWeeklyRecurrenceWholeDaySchedule_access";
        unmarshallerNames[80] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesMonthlyRecurrenceWholeDaySchedule_access";
        unmarshallerNames[81] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesYearlyRecurrenceWholeDaySchedule_access";
        unmarshallerNames[82] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarBasedSchedule_access";
        unmarshallerNames[83] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarFieldIntervalSchedule_access";
        unmarshallerNames[84] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarFieldOccurrenceSchedule_access";
        unmarshallerNames[85] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarFieldValuesSchedule_access";
        unmarshallerNames[86] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCompoundSchedule_access";
        unmarshallerNames[87] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesUnionSchedule_access";
        unmarshallerNames[88] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesAllInclusiveSchedule_access";
        unmarshallerNames[89] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesNamedScheduleReference_access";
        unmarshallerNames[90] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesOffsetSchedule_access";
        // Slots 91 to 93 cover the derivation classes, after which slot 94 is left empty.
        unmarshallerNames[91] = "com.raldaro.nitro.service.derivation.JiBX_MonitoringPoliciesDerivationDefinition_access";
        unmarshallerNames[92] = "com.raldaro.nitro.service.derivation.JiBX_MonitoringPoliciesComplexDerivationDefinition_access";
        unmarshallerNames[93] = "com.raldaro.nitro.service.derivation.JiBX_MonitoringPoliciesDerivationCalculation_access";
        // Slot 94, ViewImpl in classes, is left null; this slot pairs the sl.interfaces
        // PersistencePolicyView with a cartridge.api handler.
        unmarshallerNames[95] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesPersistencePolicyView_access";
        unmarshallerNames[96] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesRetentionPolicyImpl_access";
        unmarshallerNames[97] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesPersistencePolicyImpl_access";
        unmarshallerNames[98] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesGroupingPolicyImpl_access";
        // From 99 to 112 the interface and implementation classes in classes alternate, and each
        // one gets its own handler, so an interface slot and its Impl slot are never shared.
        unmarshallerNames[99] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesLifecycleView_access";
        unmarshallerNames[100] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesLifecycle_access";
        unmarshallerNames[101] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesLifecycleImpl_access";
        unmarshallerNames[102] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesLifecyclePeriod_access";
        unmarshallerNames[103] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesLifecyclePeriodImpl_access";
        unmarshallerNames[104] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesSchemaView_access";
        unmarshallerNames[105] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesSchema_access";
        unmarshallerNames[106] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesSchemaImpl_access";
        unmarshallerNames[107] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesTableView_access";
        unmarshallerNames[108] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesTableImpl_access";
        unmarshallerNames[109] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesColumn_access";
        unmarshallerNames[110] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesColumnImpl_access";
        unmarshallerNames[111] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesColumnMapping_access";
        unmarshallerNames[112] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesColumnMappingImpl_access";
        // Slots 113 to 121 cover the registry classes; slot 118 pairs registry.IndirectValue with
        // a cartridge.api handler, another case where the packages differ.
        unmarshallerNames[113] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesRegistryVariable_access";
        unmarshallerNames[114] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesRegistryValue_access";
        unmarshallerNames[115] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesTopologyTypeRegistryValue_access";
        unmarshallerNames[116] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesTopologyObjectRegistryValue_access";
        unmarshallerNames[117] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesPerformanceCalendar_access";
        unmarshallerNames[118] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesIndirectValue_access";
        unmarshallerNames[119] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesRegistryReferenceValue_access";
        unmarshallerNames[120] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesScriptValue_access";
        unmarshallerNames[121] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesPasswordValue_access";
        unmarshallerNames[122] = "com.raldaro.nitro.service.config.model.common.JiBX_MonitoringPoliciesPersistableConfigModel_access";
        // This handler does not follow the _access naming pattern; its trailing number equals its
        // slot, and it serves the Asp class at classes[123].
        unmarshallerNames[123] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesASPMarshaller_123";
        unmarshallerNames[124] = "com.raldaro.nitro.service.config.model.agent.fgl4.JiBX_MonitoringPoliciesStructure_access";
        unmarshallerNames[125] = "com.raldaro.nitro.service.config.model.agent.fgl4.JiBX_MonitoringPoliciesValueList_access";
        unmarshallerNames[126] = "com.raldaro.nitro.service.config.model.agent.fgl4.JiBX_MonitoringPoliciesRow_access";
        // Slots 127 to 132 cover the threshold classes, with ThresholdBoundImpl at 128 followed by
        // four kinds of bound.
        unmarshallerNames[127] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesThresholdImpl_access";
        unmarshallerNames[128] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesThresholdBoundImpl_access";
        unmarshallerNames[129] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesConstantThresholdBoundImpl_access";
        unmarshallerNames[130] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesRegistryVariableThresholdBoundImpl_access";
        unmarshallerNames[131] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesMetricThresholdBoundImpl_access";
        unmarshallerNames[132] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesBaselineThresholdBoundImpl_access";
        unmarshallerNames[133] = "com.raldaro.nitro.service.baseline.JiBX_MonitoringPoliciesBaselineConfigEntry_access";
        // The $ in this name is the Java binary-name form for a nested class, which is the form
        // loading a class by name expects; a dot in its place would name a different class.
        unmarshallerNames[134] = "com.raldaro.nitro.service.baseline.JiBX_MonitoringPoliciesBaselineConfigEntry$Property_access";
        // Slots 135 to 143 cover reporting and scripting classes, all within the reporting,
        // scripting and scripting.named packages.
        unmarshallerNames[135] = "com.raldaro.nitro.service.reporting.JiBX_MonitoringPoliciesScheduledReportImpl_access";
        unmarshallerNames[136] = "com.raldaro.nitro.service.scripting.JiBX_MonitoringPoliciesPersistableScript_access";
        unmarshallerNames[137] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesNamedScriptImpl_access";
        unmarshallerNames[138] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptReturnImpl_access";
        unmarshallerNames[139] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptArgumentImpl_access";
        // Slot 140, ScriptAnnotationContainerImpl in classes, has no unmarshaller, so the
        // numbering jumps from 139 to 141.
        unmarshallerNames[141] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptAnnotationImpl_access";
        unmarshallerNames[142] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptAttributeImpl_access";
        unmarshallerNames[143] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptExampleImpl_access";
        // Slots 144 to 151 cover the model classes, including PropertyFormulaImpl at 145, whose
        // collection form is handled separately at slot 158.
        unmarshallerNames[144] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesModelAssociationImpl_access";
        unmarshallerNames[145] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesPropertyFormulaImpl_access";
        unmarshallerNames[146] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesModelQueryImpl_access";
        unmarshallerNames[147] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesConstantValueImpl_access";
        unmarshallerNames[148] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesTopologyQueryImpl_access";
        unmarshallerNames[149] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesCriteriaQueryImpl_access";
        unmarshallerNames[150] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesQueryCriterionImpl_access";
        unmarshallerNames[151] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesInstanceSpecificQueryImpl_access";
        // Slots 152 and 153 cover the auditing log and record classes.
        unmarshallerNames[152] = "com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesAuditingLog_access";
        unmarshallerNames[153] = "com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesAuditingRecord_access";
        // Slot 154, SupportBundle in classes, is skipped. Slots 155 to 158 name the handlers for
        // Field, Value, ReportParams and java.util.Map; like slot 123, the numbered ones end in
        // their own slot number.
        unmarshallerNames[155] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFieldMarshaller_155";
        unmarshallerNames[156] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesValueMarshaller_156";
        // This handler sits in the reporting package and lacks the JiBX_ prefix of its neighbours,
        // but it is listed the same way and pairs with ReportParams at classes[157].
        unmarshallerNames[157] = "com.raldaro.nitro.service.reporting.ReportParamsMarshaller";
        // The last slot, 158, pairs this handler with java.util.Map, so the table length of 159 is
        // exactly one past it.
        unmarshallerNames[158] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesPropertyFormulaeMarshaller_158";
        // No getter returns this array; it reaches callers only through the contexts that
        // createUnmarshallingContext builds.
        unmarshallers = unmarshallerNames;
        // Built to mirror the unmarshaller table slot for slot; if a handler is added, moved or
        // removed in one table, the same slot in the other must change too, or an object would be
        // written by one class and read back by another.
        String[] marshallerNames = new String[159];
        // Writing a SecUser object uses the class named at this slot, which is why it must match
        // unmarshallers[24] and the class at classes[24].
        marshallerNames[24] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecUser_access";
        marshallerNames[25] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecUser_access";
        marshallerNames[26] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecJaasLdapConfig_access";
        marshallerNames[27] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecJaasLdapConfig_access";
        marshallerNames[28] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecGroup_access";
        marshallerNames[29] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecGroup_access";
        marshallerNames[30] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecRole_access";
        marshallerNames[31] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecRole_access";
        marshallerNames[32] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecGroupNesting_access";
        marshallerNames[33] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecGroupNesting_access";
        marshallerNames[34] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecRoleObjectPerm_access";
        marshallerNames[35] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecUserObjectPerm_access";
        marshallerNames[36] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecUserGroupRelation_access";
        marshallerNames[37] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecGroupRoleRelation_access";
        marshallerNames[38] = "com.raldaro.nitro.service.security.jibx.JiBX_securitySecUserRoleRelation_access";
        marshallerNames[39] = "com.raldaro.nitro.service.security.auth.JiBX_securitySecObject_access";
        marshallerNames[40] = "com.raldaro.nitro.service.security.auth.base.JiBX_securityBaseSecObject_access";
        // Slot 49 again follows the gap at 41 to 48, the same gap as in the unmarshaller table.
        marshallerNames[49] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFoglightConfiguration_access";
        marshallerNames[50] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesSimpleRule_access";
        marshallerNames[51] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesRuleSeverityFamily_access";
        marshallerNames[52] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesUtilityRule_access";
        marshallerNames[53] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesRule_access";
        // As in the unmarshaller table, slot 54 stays null here, so FiringStrategy has no
        // marshaller.
        marshallerNames[55] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesAbstractFiringStrategy_access";
        marshallerNames[56] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesInstantiationDelayFiringStrategy_access";
        marshallerNames[57] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesHitRateFiringStrategy_access";
        marshallerNames[58] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesExpression_access";
        marshallerNames[59] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesMessage_access";
        marshallerNames[60] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesRegistryVariableReference_access";
        marshallerNames[61] = "com.raldaro.nitro.service.rule.expression.JiBX_MonitoringPoliciesVariableReference_access";
        marshallerNames[62] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesSeverity_access";
        marshallerNames[63] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesUnconditionalSeverity_access";
        marshallerNames[64] = "com.raldaro.nitro.service.rule.rule.JiBX_MonitoringPoliciesConditionalSeverity_access";
        marshallerNames[65] = "com.raldaro.nitro.service.action.JiBX_MonitoringPoliciesActionHandler_access";
        // The same cross-package pairing as on the unmarshalling side: schedule.Schedule at
        // classes[66] is written by a cartridge.api handler.
        marshallerNames[66] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesSchedule_access";
        marshallerNames[67] = "com.raldaro.nitro.service.schedule.service.JiBX_MonitoringPoliciesNamedScheduleImpl_access";
        marshallerNames[68] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesTimePeriodSchedule_access";
        marshallerNames[69] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesSimpleRecurrenceSchedule_access";
        marshallerNames[70] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarTimePeriodSchedule_access";
        marshallerNames[71] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarSimpleRecurrenceSchedule_access";
        marshallerNames[72] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesDailyRecurrenceSchedule_access";
        marshallerNames[73] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesWeeklyRecurrenceSchedule_access";
        marshallerNames[74] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesMonthlyRecurrenceSchedule_access";
        marshallerNames[75] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesYearlyRecurrenceSchedule_access";
        marshallerNames[76] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarDayBeginEndTimeSchedule_access";
        marshallerNames[77] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesWholeDayRecurrenceSchedule_access";
        marshallerNames[78] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesDailyRecurrenceWholeDaySchedule_access";
        marshallerNames[79] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesWeeklyRecurrenceWholeDaySchedule_access";
        marshallerNames[80] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesMonthlyRecurrenceWholeDaySchedule_access";
        marshallerNames[81] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesYearlyRecurrenceWholeDaySchedule_access";
        marshallerNames[82] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarBasedSchedule_access";
        marshallerNames[83] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarFieldIntervalSchedule_access";
        marshallerNames[84] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarFieldOccurrenceSchedule_access";
        marshallerNames[85] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCalendarFieldValuesSchedule_access";
        marshallerNames[86] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesCompoundSchedule_access";
        marshallerNames[87] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesUnionSchedule_access";
        marshallerNames[88] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesAllInclusiveSchedule_access";
        marshallerNames[89] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesNamedScheduleReference_access";
        marshallerNames[90] = "com.raldaro.nitro.service.schedule.JiBX_MonitoringPoliciesOffsetSchedule_access";
        marshallerNames[91] = "com.raldaro.nitro.service.derivation.JiBX_MonitoringPoliciesDerivationDefinition_access";
        marshallerNames[92] = "com.raldaro.nitro.service.derivation.JiBX_MonitoringPoliciesComplexDerivationDefinition_access";
        marshallerNames[93] = "com.raldaro.nitro.service.derivation.JiBX_MonitoringPoliciesDerivationCalculation_access";
        // Slot 94 is null in this table as well, matching the unmarshaller table.
        marshallerNames[95] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesPersistencePolicyView_access";
        marshallerNames[96] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesRetentionPolicyImpl_access";
        marshallerNames[97] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesPersistencePolicyImpl_access";
        marshallerNames[98] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesGroupingPolicyImpl_access";
        marshallerNames[99] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesLifecycleView_access";
        marshallerNames[100] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesLifecycle_access";
        marshallerNames[101] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesLifecycleImpl_access";
        marshallerNames[102] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesLifecyclePeriod_access";
        marshallerNames[103] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesLifecyclePeriodImpl_access";
        marshallerNames[104] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesSchemaView_access";
        marshallerNames[105] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesSchema_access";
        marshallerNames[106] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesSchemaImpl_access";
        marshallerNames[107] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesTableView_access";
        marshallerNames[108] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesTableImpl_access";
        marshallerNames[109] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesColumn_access";
        marshallerNames[110] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesColumnImpl_access";
        marshallerNames[111] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesColumnMapping_access";
        marshallerNames[112] = "com.raldaro.nitro.service.persistence.config.impl.JiBX_MonitoringPoliciesColumnMappingImpl_access";
        marshallerNames[113] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesRegistryVariable_access";
        marshallerNames[114] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesRegistryValue_access";
        marshallerNames[115] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesTopologyTypeRegistryValue_access";
        marshallerNames[116] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesTopologyObjectRegistryValue_access";
        marshallerNames[117] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesPerformanceCalendar_access";
        marshallerNames[118] = "com.raldaro.nitro.service.cartridge.api.JiBX_MonitoringPoliciesIndirectValue_access";
        marshallerNames[119] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesRegistryReferenceValue_access";
        marshallerNames[120] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesScriptValue_access";
        marshallerNames[121] = "com.raldaro.nitro.service.registry.JiBX_MonitoringPoliciesPasswordValue_access";
        marshallerNames[122] = "com.raldaro.nitro.service.config.model.common.JiBX_MonitoringPoliciesPersistableConfigModel_access";
        // The same custom handler as unmarshallers[123]; both directions for Asp go through it.
        marshallerNames[123] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesASPMarshaller_123";
        marshallerNames[124] = "com.raldaro.nitro.service.config.model.agent.fgl4.JiBX_MonitoringPoliciesStructure_access";
        marshallerNames[125] = "com.raldaro.nitro.service.config.model.agent.fgl4.JiBX_MonitoringPoliciesValueList_access";
        marshallerNames[126] = "com.raldaro.nitro.service.config.model.agent.fgl4.JiBX_MonitoringPoliciesRow_access";
        marshallerNames[127] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesThresholdImpl_access";
        marshallerNames[128] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesThresholdBoundImpl_access";
        marshallerNames[129] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesConstantThresholdBoundImpl_access";
        marshallerNames[130] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesRegistryVariableThresholdBoundImpl_access";
        marshallerNames[131] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesMetricThresholdBoundImpl_access";
        marshallerNames[132] = "com.raldaro.nitro.service.threshold.impl.JiBX_MonitoringPoliciesBaselineThresholdBoundImpl_access";
        marshallerNames[133] = "com.raldaro.nitro.service.baseline.JiBX_MonitoringPoliciesBaselineConfigEntry_access";
        // Must use the same $ binary-name form as the unmarshaller entry so both tables load the
        // same nested class.
        marshallerNames[134] = "com.raldaro.nitro.service.baseline.JiBX_MonitoringPoliciesBaselineConfigEntry$Property_access";
        marshallerNames[135] = "com.raldaro.nitro.service.reporting.JiBX_MonitoringPoliciesScheduledReportImpl_access";
        marshallerNames[136] = "com.raldaro.nitro.service.scripting.JiBX_MonitoringPoliciesPersistableScript_access";
        marshallerNames[137] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesNamedScriptImpl_access";
        marshallerNames[138] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptReturnImpl_access";
        marshallerNames[139] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptArgumentImpl_access";
        // Slot 140 is null here too, keeping the gap in step with the unmarshaller table.
        marshallerNames[141] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptAnnotationImpl_access";
        marshallerNames[142] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptAttributeImpl_access";
        marshallerNames[143] = "com.raldaro.nitro.service.scripting.named.JiBX_MonitoringPoliciesScriptExampleImpl_access";
        marshallerNames[144] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesModelAssociationImpl_access";
        marshallerNames[145] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesPropertyFormulaImpl_access";
        marshallerNames[146] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesModelQueryImpl_access";
        marshallerNames[147] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesConstantValueImpl_access";
        marshallerNames[148] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesTopologyQueryImpl_access";
        marshallerNames[149] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesCriteriaQueryImpl_access";
        marshallerNames[150] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesQueryCriterionImpl_access";
        marshallerNames[151] = "com.raldaro.nitro.service.model.JiBX_MonitoringPoliciesInstanceSpecificQueryImpl_access";
        marshallerNames[152] = "com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesAuditingLog_access";
        marshallerNames[153] = "com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesAuditingRecord_access";
        // Slot 154 is skipped here as in the unmarshaller table; the last four slots follow.
        marshallerNames[155] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFieldMarshaller_155";
        marshallerNames[156] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesValueMarshaller_156";
        marshallerNames[157] = "com.raldaro.nitro.service.reporting.ReportParamsMarshaller";
        // The final entry, again at 158, so both handler tables end at the same slot.
        marshallerNames[158] = "com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesPropertyFormulaeMarshaller_158";
        // Marshalling contexts receive this array together with classes and uris; the unmarshaller
        // table goes only to unmarshalling contexts.
        marshallers = marshallerNames;
        // The order of this list defines every mapping index. Inserting or removing an entry
        // shifts all later positions: adding a class before SecUser would move it to 25 while
        // marshallers[24] and globalNames[24] still describe SecUser, so a new entry must be
        // matched by the same shift in every other table. The list has 159 entries, ending with
        // java.util.Map at index 158.
        classes = new String[]{"com.raldaro.nitro.service.cartridge.api.Identity",
                "com.raldaro.nitro.service.cartridge.api.Relationship",
                "com.raldaro.nitro.service.cartridge.api.Dependency",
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
                "com.raldaro.nitro.service.model.InstanceSpecificQueryImpl",
                "com.raldaro.nitro.service.auditing.AuditingLog", "com.raldaro.nitro.service.auditing.AuditingRecord",
                "com.raldaro.nitro.service.sl.impl.support.SupportBundle",
                "com.raldaro.nitro.service.config.model.agent.fgl4.Field",
                "com.raldaro.nitro.service.config.model.agent.fgl4.Value", "com.raldaro.wcf.core.util.ReportParams",
                "java.util.Map"};
        // Namespace table handed to marshalling contexts and returned by getNamespaces; contexts
        // refer to a namespace by its position in this array.
        uris = new String[]{"", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance"};
        // Prefix entries match uris by index: the empty prefix for index 0, "xml" at index 1, and
        // "xsi" at index 2.
        prefixes = new String[]{"", "xml", "xsi"};
        // Sized at 155, four fewer than the class table, so indexes 155 to 158 (Field, Value,
        // ReportParams and java.util.Map) have no slot for a global element name at all, and slot
        // 154 is left null.
        String[] elementNames = new String[155];
        // Names are XML element names compared as written, and XML names are case-sensitive, so
        // changing the spelling or case here changes which elements map to the class at that slot.
        // Slot 25, BaseSecUser, is left without a name.
        elementNames[24] = "sec-user";
        elementNames[26] = "sec-ldap-config";
        elementNames[28] = "sec-group";
        elementNames[30] = "sec-role";
        elementNames[32] = "sec-group-nesting";
        elementNames[34] = "sec-role-obj-perm";
        elementNames[35] = "sec-user-obj-perm";
        elementNames[36] = "sec-user-group-rel";
        elementNames[37] = "sec-group-role-rel";
        elementNames[38] = "sec-user-role-rel";
        elementNames[39] = "sec-object";
        // Slots 40 to 48 have no element names; the next named mapping is 49.
        elementNames[49] = "foglight-config";
        elementNames[50] = "simple-rule";
        elementNames[51] = "severity-family";
        elementNames[52] = "utility-rule";
        // These two names use underscores where most others use hyphens; documents must use the
        // underscore forms to match slots 56 and 57.
        elementNames[56] = "instantiation_delay_firing_strategy";
        elementNames[57] = "hit_rate_firing_strategy";
        // Slots 53 to 55 (Rule, FiringStrategy and AbstractFiringStrategy in classes) have no
        // global element, though 53 and 55 do have handlers.
        elementNames[58] = "expression";
        elementNames[59] = "message";
        elementNames[60] = "registry-variable-reference";
        elementNames[61] = "variable-reference";
        // Slot 62, Severity, has a handler but no element name; only the neighbouring slots 63 and
        // 64 are named.
        elementNames[63] = "unconditional-severity";
        elementNames[64] = "conditional-severity";
        elementNames[65] = "action-handler";
        // Slot 66, Schedule, has a handler but no element name.
        elementNames[67] = "named-schedule";
        elementNames[68] = "time-period-schedule";
        elementNames[69] = "simple-recurrence-schedule";
        elementNames[70] = "calendar-time-period-schedule";
        elementNames[71] = "calendar-simple-recurrence-schedule";
        elementNames[72] = "daily-recurrence-schedule";
        elementNames[73] = "weekly-recurrence-schedule";
        elementNames[74] = "monthly-recurrence-schedule";
        elementNames[75] = "yearly-recurrence-schedule";
        elementNames[76] = "calendar-day-begin-end-time-schedule";
        elementNames[77] = "whole-day-recurrence-schedule";
        elementNames[78] = "daily-recurrence-whole-day-schedule";
        elementNames[79] = "weekly-recurrence-whole-day-schedule";
        elementNames[80] = "monthly-recurrence-whole-day-schedule";
        elementNames[81] = "yearly-recurrence-whole-day-schedule";
        elementNames[82] = "calendar-based-schedule";
        elementNames[83] = "calendar-field-interval-schedule";
        elementNames[84] = "calendar-field-occurence-schedule";
        elementNames[85] = "calendar-field-values-schedule";
        elementNames[86] = "compound-schedule";
        elementNames[87] = "union-schedule";
        elementNames[88] = "all-inclusive-schedule";
        elementNames[89] = "named-schedule-reference";
        elementNames[90] = "offset-schedule";
        elementNames[91] = "derivation-definition";
        elementNames[92] = "complex-derivation-definition";
        // Unlike its neighbours, this name is written in capitalised camel case, and an element
        // must match it exactly to reach slot 93.
        elementNames[93] = "DerivationCalculation";
        // Slots 94, 95 and 97 are not named; among the persistence-policy mappings only 96 and 98
        // get elements.
        elementNames[96] = "retention-policy-impl";
        elementNames[98] = "grouping-policy-impl";
        // Only the classes whose names end in Impl in this range, at slots 101, 103, 106, 108, 110
        // and 112, receive element names; the interface slots between them stay null.
        elementNames[101] = "life-cycle-impl";
        elementNames[103] = "life-cycle-period-impl";
        elementNames[106] = "schema-impl";
        elementNames[108] = "table-impl";
        elementNames[110] = "column-impl";
        elementNames[112] = "column-mapping-impl";
        // Slot 114, RegistryValue, has no element name, and neither does slot 118, IndirectValue.
        elementNames[113] = "registry-variable";
        elementNames[115] = "topology-type-registry-value";
        elementNames[116] = "topology-object-registry-value";
        elementNames[117] = "performance-calendar";
        elementNames[119] = "registry-reference-value";
        elementNames[120] = "script-value";
        elementNames[121] = "password-value";
        elementNames[122] = "persistable-config-model";
        // Slot 123 is Asp, whose handler in both handler tables is the numbered custom class
        // rather than an _access class.
        elementNames[123] = "asp";
        elementNames[124] = "structure";
        elementNames[125] = "valuelist";
        elementNames[126] = "row";
        // Slot 128, ThresholdBoundImpl, has no element name, while its neighbours 129 to 132 do.
        elementNames[127] = "simple-threshold";
        elementNames[129] = "constant-bound";
        elementNames[130] = "registry-bound";
        elementNames[131] = "metric-bound";
        elementNames[132] = "baseline-bound";
        elementNames[133] = "simple-baseline";
        // Slot 134 is the nested Property class of BaselineConfigEntry; no other slot here uses
        // this short name.
        elementNames[134] = "property";
        elementNames[135] = "scheduled-report";
        elementNames[136] = "persistable-script";
        // Slot 137, NamedScriptImpl, has no element name; slots 138 and 139 use the short names
        // "return" and "arg".
        elementNames[138] = "return";
        elementNames[139] = "arg";
        // Slot 140 has no entry in any table except classes.
        elementNames[141] = "annotation";
        elementNames[142] = "attribute";
        elementNames[143] = "example";
        elementNames[144] = "model-association";
        // Slots 145 and 146, PropertyFormulaImpl and ModelQueryImpl, have handlers but no element
        // names.
        elementNames[147] = "constant";
        elementNames[148] = "topology-query";
        elementNames[149] = "criteria-query";
        elementNames[150] = "criterion";
        elementNames[151] = "instance-specific-query";
        // The two auditing names use camel case rather than hyphens, and slot 153 is the last
        // named slot.
        elementNames[152] = "auditingLog";
        elementNames[153] = "auditingRecord";
        // The element names and the element namespace table below go only to unmarshalling
        // contexts and to getElementNames and getElementNamespaces.
        globalNames = elementNames;
        // Has the same 155-slot length as elementNames, so the two stay index for index.
        String[] elementUris = new String[155];
        // Each named slot gets an explicit null, the value an unassigned slot already holds, so
        // named and unnamed slots look the same in this table.
        elementUris[24] = null;
        elementUris[26] = null;
        elementUris[28] = null;
        elementUris[30] = null;
        elementUris[32] = null;
        elementUris[34] = null;
        elementUris[35] = null;
        elementUris[36] = null;
        elementUris[37] = null;
        elementUris[38] = null;
        elementUris[39] = null;
        elementUris[49] = null;
        elementUris[50] = null;
        elementUris[51] = null;
        elementUris[52] = null;
        elementUris[56] = null;
        elementUris[57] = null;
        elementUris[58] = null;
        elementUris[59] = null;
        elementUris[60] = null;
        elementUris[61] = null;
        elementUris[63] = null;
        elementUris[64] = null;
        elementUris[65] = null;
        elementUris[67] = null;
        elementUris[68] = null;
        elementUris[69] = null;
        elementUris[70] = null;
        elementUris[71] = null;
        elementUris[72] = null;
        elementUris[73] = null;
        elementUris[74] = null;
        elementUris[75] = null;
        elementUris[76] = null;
        elementUris[77] = null;
        elementUris[78] = null;
        elementUris[79] = null;
        elementUris[80] = null;
        elementUris[81] = null;
        elementUris[82] = null;
        elementUris[83] = null;
        elementUris[84] = null;
        elementUris[85] = null;
        elementUris[86] = null;
        elementUris[87] = null;
        elementUris[88] = null;
        elementUris[89] = null;
        elementUris[90] = null;
        elementUris[91] = null;
        elementUris[92] = null;
        elementUris[93] = null;
        elementUris[96] = null;
        elementUris[98] = null;
        elementUris[101] = null;
        elementUris[103] = null;
        elementUris[106] = null;
        elementUris[108] = null;
        elementUris[110] = null;
        elementUris[112] = null;
        elementUris[113] = null;
        elementUris[115] = null;
        elementUris[116] = null;
        elementUris[117] = null;
        elementUris[119] = null;
        elementUris[120] = null;
        elementUris[121] = null;
        elementUris[122] = null;
        elementUris[123] = null;
        elementUris[124] = null;
        elementUris[125] = null;
        elementUris[126] = null;
        elementUris[127] = null;
        elementUris[129] = null;
        elementUris[130] = null;
        elementUris[131] = null;
        elementUris[132] = null;
        elementUris[133] = null;
        elementUris[134] = null;
        elementUris[135] = null;
        elementUris[136] = null;
        elementUris[138] = null;
        elementUris[139] = null;
        elementUris[141] = null;
        elementUris[142] = null;
        elementUris[143] = null;
        elementUris[144] = null;
        elementUris[147] = null;
        elementUris[148] = null;
        elementUris[149] = null;
        elementUris[150] = null;
        elementUris[151] = null;
        elementUris[152] = null;
        elementUris[153] = null;
        // After this both element tables are fixed for the life of the factory, since no method
        // writes them again.
        globalUris = elementUris;
        // With idNames null, no ID class list reaches the unmarshalling contexts.
        idNames = null;
    }

    /**
     * Each call builds a new MarshallingContext over the shared arrays, so every context from this
     * factory sees identical class, handler and namespace tables.
     */
    @Override
    public IMarshallingContext createMarshallingContext() {
        // Passes classes, marshallers, uris and the factory itself, in that order; the element
        // name and element namespace tables are not passed to this constructor.
        return new MarshallingContext(classes, marshallers, uris, this);
    }

    /**
     * Builds a new UnmarshallingContext on every call from the unmarshaller table and the two
     * element tables.
     */
    @Override
    public IUnmarshallingContext createUnmarshallingContext() {
        // The literal 159 must equal the length of the classes and unmarshaller tables; if a
        // mapping is added, this count has to change with them. The element namespace table is
        // passed before the name table, and idNames is passed as null.
        return new UnmarshallingContext(159, unmarshallers, globalUris, globalNames, idNames, this);
    }

    /**
     * Reports a fixed int to the runtime; the value is a constant, and nothing in this class
     * derives it.
     */
    @Override
    public int getCompilerVersion() {
        return 131072;
    }

    /**
     * Returns a fixed distribution name string that does not depend on any table.
     */
    @Override
    public String getCompilerDistribution() {
        return "jibx_1_1";
    }

    /**
     * Returns the uris array itself, not a copy, so a caller that writes into it changes the
     * namespaces seen by every later marshalling context.
     */
    @Override
    public String[] getNamespaces() {
        return uris;
    }

    /**
     * Returns the prefixes array itself; slot i is the prefix for getNamespaces()[i].
     */
    @Override
    public String[] getPrefixes() {
        return prefixes;
    }

    /**
     * Returns the classes array itself, whose positions are the mapping indexes used by the
     * handler and element tables.
     */
    @Override
    public String[] getMappedClasses() {
        return classes;
    }

    /**
     * Returns the 155-slot globalUris array itself; every slot in it is null.
     */
    @Override
    public String[] getElementNamespaces() {
        return globalUris;
    }

    /**
     * Returns the 155-slot globalNames array itself; callers must handle null slots, including
     * mapped indexes that have handlers but no element name.
     */
    @Override
    public String[] getElementNames() {
        return globalNames;
    }

    /**
     * Returns -1 for any name, including null, without consulting the class table.
     */
    @Override
    public int getTypeIndex(String name) {
        return -1;
    }

    /**
     * Creates the factory lazily: a call that finds instance null runs the private constructor,
     * which fills every table, and later calls return the stored object. All contexts created
     * through the returned factory therefore share one set of tables.
     */
    public static IBindingFactory getInstance() {
        // instance is null only until a factory has been built and stored.
        if (instance == null) {
            instance = new JiBX_MonitoringPoliciesFactory();
        }
        return instance;
    }
}
