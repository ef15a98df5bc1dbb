package com.raldaro.nitro.service.derivation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;

import java.util.concurrent.atomic.AtomicLong;

/**
 *  Arms on the trigger time of a derivation batch. Here arming means recording that trigger time.
 */
public class TimeDrivenDerivationRulette extends DerivationRulette
{
    private static final LogCategory CAT = LogCategory.getInstance(TimeDrivenDerivationRulette.class);

    /** 
     * Trigger time recorded when armed, or Long.MIN_VALUE when not armed.
     * 
     * Armed state is atomic
     */
    private transient AtomicLong mArmedTime = new AtomicLong(Long.MIN_VALUE);

    public TimeDrivenDerivationRulette(CanonicalFactory canonicalFactory, String newTopologyObjectId, DerivationCalculation derivationCalculation)
    {
        super(canonicalFactory, newTopologyObjectId, derivationCalculation); 
    }

    @Override
    protected Observation arm(ScriptingServiceMBean scriptingServiceMBean,
            CanonicalFactory canonicalFactory,
            DerivationBatchContext ctx) throws ScriptException, DerivationReturnTypeException
    {
        long timestamp = ctx.getTriggerTimeUTC();
        // A later arming overwrites any earlier time; no observation is produced at arm time,
        // hence null.
        mArmedTime.set(timestamp);
        return null; 
    }

    @Override
    protected void disarm(long timestamp)
    {
        // only disarm armings at or before the given time
        long t = mArmedTime.get();
        if (t <= timestamp)
        {
            // Clears only if the value is still t, so an arming recorded after the read above is
            // kept. For example, armed at 100, disarm(150) clears it, while disarm(50) leaves it.
            mArmedTime.compareAndSet(t, Long.MIN_VALUE);
        }
    }

    /**
     * Long.MIN_VALUE is the unarmed marker, so a trigger time of exactly Long.MIN_VALUE would read
     * as unarmed.
     */
    @Override
    protected boolean isArmed()
    {
        // true if no trigger data is required, or a trigger time has been recorded
        return getCalculation().isTriggerWithoutData() || mArmedTime.get() > Long.MIN_VALUE;
    }
  
}
