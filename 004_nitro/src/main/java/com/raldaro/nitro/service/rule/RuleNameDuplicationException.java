package com.raldaro.nitro.service.rule;

/**
 * Represents exception raised when rule with such name already exists.
 *
 */
public class RuleNameDuplicationException extends RuleException { }
