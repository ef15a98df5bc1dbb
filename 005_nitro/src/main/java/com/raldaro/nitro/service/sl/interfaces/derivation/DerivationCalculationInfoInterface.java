package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.sl.interfaces.rule.ScheduleTriggerTiming;

import java.util.Collection;

/**
 * This interface defines basic information about individual derivation
 * definition.
 *
 */
public interface DerivationCalculationInfoInterface {
    /**
     * The getters for expression, firing interval and schedule may be called only when the
     * matching isTimeDriven or isScheduleDriven flag is true.
     */
    String getDomainQuery();

    String getTriggerTypeString();

    /**
     * Deprecated in favour of getTriggerTypeString and the three is-driven flags, which describe
     * the trigger without the rule engine enum.
     */
    @Deprecated
    Rule.TriggerType getTriggerType();

    /**
     * Expected to be mutually exclusive with isTimeDriven and isScheduleDriven, because the
     * setters each switch the calculation to one trigger mode.
     */
    boolean isDataDriven();
    boolean isTimeDriven();
    boolean isScheduleDriven();

    /**
     * This method may be called only if isTimeDriven = true;
     *
     * @return
     */
    String getExpressionText();

    /**
     * This method may be called only if isTimeDriven = true;
     *
     * @return
     */
    long getFiringInterval();

    /**
     * This method may be called only if isScheduleDriven = true;
     *
     * @return  
     */
    String getTriggeringScheduleId();

    /**
     * This method may be called only if isScheduleDriven = true;
     *
     * @return  
     * @deprecated Use getScheduleTriggerTimingSL 
     */
    @Deprecated
    ScheduleTrigger.TriggerTiming getScheduleTriggerTiming();


    /**
     * This method may be called only if isScheduleDriven = true;
     *
     * @return  
     */
    ScheduleTriggerTiming getScheduleTriggerTimingSL();

    /**
     * Only applicable if {@link #isTimeDriven()} or {@link #isScheduleDriven()} returns true.
     *
     * @return
     */
    boolean isTriggerWithoutData();

    String getDescription();
    
    /**
     * Per-calculation rulette diagnostics; the global totals across all derivations come from
     * DerivationDiagnosticsInfoInterface instead.
     */
    Collection<DerivationRuletteDiagnosticInfoInterface> getDerivationRulettesDiagnosticInfo();

    /**
     * Whether this derivation has an invalid derivation expression.
     * 
     * @return
     */
    boolean hasError();

    /**
     * Diagnostic error message when derivation expression is invalid.
     * @return
     */
    String getErrorMessage();
}
