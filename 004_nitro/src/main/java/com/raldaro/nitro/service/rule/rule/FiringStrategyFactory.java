package com.raldaro.nitro.service.rule.rule;

/**
 * Handed out by the rule service to the callers that build firing strategies for rules.
 */
public class FiringStrategyFactory
{
}
