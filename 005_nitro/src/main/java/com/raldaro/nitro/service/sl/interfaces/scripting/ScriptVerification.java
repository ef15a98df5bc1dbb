/*
 * Fluent verification request that can carry a scoping query text to check.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public interface ScriptVerification {
    ScriptVerification setScopingQueryText(String text);
}
