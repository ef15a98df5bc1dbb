package com.raldaro.nitro.service.sl.impl.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.ScheduledRollup;

/**
 * Implementation of the {@link ScheduledRollup} interface.
 * 
 */
public class ScheduledRollupImpl
  extends RollupImpl
  implements ScheduledRollup
{
}
