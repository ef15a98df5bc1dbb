/*
 * A FrameworkCallback that also implements the groovy.lang callback interface, passing its parent
 * resource to the superclass and adding nothing else.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.FrameworkCallback;
import com.raldaro.nitro.service.scripting.FrameworkResource;

import groovy.lang.FoglightFrameworkCallback;

public class Groovy_1_5_4_FoglightFrameworkCallback
        extends FrameworkCallback
        implements FoglightFrameworkCallback {
    public Groovy_1_5_4_FoglightFrameworkCallback(FrameworkResource parent) {
        super(parent);
    }
}
