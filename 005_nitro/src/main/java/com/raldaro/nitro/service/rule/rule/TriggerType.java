package com.raldaro.nitro.service.rule.rule;

/**
 * Describes what makes a rule fire.
 */
public enum TriggerType
{

    //Time Driven rule
    TIME_DRIVEN,

    // Data driven rule
    DATA_DRIVEN,

    // Schedule driven rule,
    SCHEDULE_DRIVEN,

	// System Event driven rule;
	SYSTEM_EVENT

}
