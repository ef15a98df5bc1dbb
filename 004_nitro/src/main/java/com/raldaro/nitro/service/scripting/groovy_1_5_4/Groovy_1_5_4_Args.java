/*
 * An Args that also has the GroovyArgs type and adds no members.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.Args;

import groovy.lang.GroovyArgs;

@SuppressWarnings(value = "serial")
public class Groovy_1_5_4_Args extends Args implements GroovyArgs {
}
