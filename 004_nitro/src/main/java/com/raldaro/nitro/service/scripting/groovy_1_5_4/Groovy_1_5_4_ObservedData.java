/*
 * An ObservedData that also has the GroovyObservedData type, built from a source object through
 * the superclass constructor.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.ObservedData;

import groovy.lang.GroovyObservedData;

public class Groovy_1_5_4_ObservedData
        extends ObservedData
        implements GroovyObservedData {
    public Groovy_1_5_4_ObservedData(ObservedData source) {
        super(source);
    }
}
