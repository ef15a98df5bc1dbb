package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.service.sl.interfaces.EnableDisableConfig;

/**
 * The configuration of a rule for one topology object: whether the rule is enabled for it.
 */
public interface RuleConfig extends EnableDisableConfig {
}
