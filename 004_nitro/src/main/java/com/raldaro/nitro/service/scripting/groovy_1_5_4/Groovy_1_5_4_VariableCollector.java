/*
 * Joins the shared ScriptVariableCollector with Groovy's GroovyVariableCollector interface,
 * declaring nothing itself.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.ScriptVariableCollector;

import groovy.lang.GroovyVariableCollector;

public class Groovy_1_5_4_VariableCollector extends ScriptVariableCollector implements GroovyVariableCollector {
}
