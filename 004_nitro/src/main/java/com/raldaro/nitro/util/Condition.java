/*
 * Interface for a single no-argument check that reports true or false.
 */
package com.raldaro.nitro.util;

public interface Condition {
    boolean evaluate();
}
