package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.FoglightServiceInterface;

import groovy.lang.GroovyFoglightServiceInterface;

/**
 * Wraps an existing service interface so Groovy code can see it as a
 * GroovyFoglightServiceInterface.
 */
public class Groovy_1_5_4_FoglightServiceInterface
        extends FoglightServiceInterface
        implements GroovyFoglightServiceInterface {
    public Groovy_1_5_4_FoglightServiceInterface(FoglightServiceInterface wrapped) {
        super(wrapped);
    }
}
