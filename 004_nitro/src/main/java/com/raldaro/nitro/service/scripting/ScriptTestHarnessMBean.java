/*
 * Management interface that exposes the harness and its string-argument test runner.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface ScriptTestHarnessMBean extends AbstractNitrogenServiceMBean
{
    ScriptTestHarnessMBean getInstance();
    String runTest ( String[] strings );
}
