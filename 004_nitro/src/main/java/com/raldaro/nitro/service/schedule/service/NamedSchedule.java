/*
 * Describes a schedule that has a name and a description and wraps another Schedule, while also
 * being versionable and deployable from a cartridge.
 */
package com.raldaro.nitro.service.schedule.service;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.schedule.Schedule;

public interface NamedSchedule extends Versionable, Schedule, CartridgeDeployable
{

    String getName();
    void setName( String name );

    Schedule getSchedule();
    void setSchedule( Schedule schedule );

    String getDescription();
    void setDescription( String description );

}
