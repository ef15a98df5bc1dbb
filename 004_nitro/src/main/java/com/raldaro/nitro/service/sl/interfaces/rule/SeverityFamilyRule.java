/*
 * Severity-family rule with one unconditional normal level and three conditional levels: warning,
 * critical and fatal. Each level is built by its create method and attached with its setter, and
 * each conditional level can be removed with its clear method.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

public interface SeverityFamilyRule extends Rule {
	void setNormal( UnconditionalSeverity normal );
	void setWarning( ConditionalSeverity warning );
	void setCritical( ConditionalSeverity critical );
	void setFatal( ConditionalSeverity fatal );

	void clearWarning();
	void clearCritical();
	void clearFatal();

	UnconditionalSeverity getNormal();
	ConditionalSeverity getWarning();
	ConditionalSeverity getCritical();
	ConditionalSeverity getFatal();

	UnconditionalSeverity createNormalSeverity();
	ConditionalSeverity createWarningSeverity();
	ConditionalSeverity createCriticalSeverity();
	ConditionalSeverity createFatalSeverity();
}
