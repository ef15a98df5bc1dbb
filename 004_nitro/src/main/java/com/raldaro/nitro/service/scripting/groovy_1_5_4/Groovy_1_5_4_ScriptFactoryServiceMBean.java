/*
 * Management interface joining the base service MBean with the ScriptFactory contract.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.scripting.ScriptFactory;

public interface Groovy_1_5_4_ScriptFactoryServiceMBean extends AbstractNitrogenServiceMBean, ScriptFactory {
}
