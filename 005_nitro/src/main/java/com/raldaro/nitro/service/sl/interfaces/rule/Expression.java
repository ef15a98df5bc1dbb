package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * A named rule expression; its text is the expression source.
 */
public interface Expression extends Variable {
}
