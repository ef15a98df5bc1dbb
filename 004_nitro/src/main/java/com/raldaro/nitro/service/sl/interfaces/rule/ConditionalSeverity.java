/*
 * A severity level that adds a condition string to an unconditional severity.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

public interface ConditionalSeverity extends UnconditionalSeverity {
	void setCondition(String condition);
	String getCondition();
}
