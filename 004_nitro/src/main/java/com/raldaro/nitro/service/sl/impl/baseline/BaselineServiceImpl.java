package com.raldaro.nitro.service.sl.impl.baseline;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.baseline.BaselineException;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.service.baseline.BaselineConfigEntry;
import com.raldaro.nitro.service.baseline.BaselineConfigService;
import com.raldaro.nitro.service.baseline.BaselineControl;
import com.raldaro.nitro.service.baseline.BaselineManager;
import com.raldaro.nitro.service.baseline.InterpretedBaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.baseline.Baseline;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * {@linkplain BaselineServiceImpl} implements the services published in the
 * internal {@linkplain BaselineService} interface.
 */
public class BaselineServiceImpl implements BaselineService {
    /**
     * Used to log configs that are dropped instead of exposed.
     */
    private static final LogCategory CAT = LogCategory.getInstance(BaselineServiceImpl.class);

    /**
     * Injected helper service to manage baselines.
     */
    private BaselineManager mBaselineManager;
    /**
     * Set by the container; the finder methods need all three injected services before first use.
     */
    private BaselineConfigService mBaselineConfigService;
    private CanonicalFactoryService mCanonicalFactoryService;

    /**
     * {@inheritDoc}
     */
    public Collection<Baseline> findBaselines(final ObservationKey observationKey) {
        // One wrapper per control, in the manager's order; an empty result yields an empty
        // read-only collection.
        Collection<BaselineControl> blCtrl = mBaselineManager
                .getBaselines(observationKey);
        Collection<Baseline> res = new ArrayList<Baseline>(blCtrl.size());
        for (BaselineControl control : blCtrl) {
            res.add(new BaselineImpl(control));
        }
        return Collections.unmodifiableCollection(res);
    }

    /**
     * {@inheritDoc}
     */
    public Collection<BaselineConfig> findBaselineConfigs(
            final ObservationTypeKey observationTypeKey) {
        // Initial capacity of one; the list grows as needed when several configs match.
        Collection<BaselineConfig> res = new ArrayList<BaselineConfig>(1);
        Collection<BaselineConfigEntry> configs = mBaselineConfigService
                .queryAllConfigs();
        for (BaselineConfigEntry config : configs) {
            try {
                // A config that cannot be interpreted or yields null is skipped rather than
                // failing the whole query, so one bad entry never hides the others.
                InterpretedBaselineConfig interpretedConfig = mBaselineManager
                        .interpret(config);
                // The null check must come first because compatible dereferences the interpreted
                // config.
                if ((interpretedConfig != null) && compatible(interpretedConfig, observationTypeKey)) {
                    res.add(new BaselineConfigImpl(config, interpretedConfig
                            .getBaselineType()));
                }
            } catch (BaselineException ex) {
                // ignore invalid configurations and don't show to the customer
                CAT.ignoreException("Not exposing invalid configs to the UI: "
                        + ex, ex);
            }
        }
        // Read-only so callers cannot alter the result list.
        return Collections.unmodifiableCollection(res);
    }

    /**
     * {@inheritDoc}
     */
    public BaselineConfig findBaselineConfig(final String id) {
        // The cast assumes the config service returns BaselineConfigEntry objects; it sits outside
        // the try, so a ClassCastException here is not caught and reaches the caller.
        final BaselineConfigEntry configEntry = (BaselineConfigEntry) mBaselineConfigService
                .getByID(id);

        // Any exception during interpretation, not only BaselineException, is logged and turned
        // into a null result.
        try {
            final InterpretedBaselineConfig interpretedConfig = mBaselineManager
                    .interpret(configEntry);

            if (interpretedConfig == null) {
                // not sure this is supposed to happen but exposing it as null
                // might not be so bad.
                return null;
            }

            // so all good
            return new BaselineConfigImpl(configEntry, interpretedConfig
                    .getBaselineType());
        } catch (Exception e) {
            // log and fail expected (ignore null)
            CAT.ignoreException("findBaselineConfig for id " + id
                    + " caught exception", e);
            return null;
        }
    }

    /**
     * Compatible view of a baseline configuration.
     *
     * @param config
     *            the configuration
     * @param obsTypeKey
     *            the observation type to match.
     * @return true only if the baseline configuration interpreted from the
     *         given object is compatible with the observation type.
     */
    private boolean compatible(final InterpretedBaselineConfig config,
            final ObservationTypeKey obsTypeKey) {
        // Compatibility is exact equality of the observation type key built from the config's
        // topology type and observation name; no partial or inherited matching is done.
        ObservationTypeKey configuredKey = getCanonicalFactory()
                .createObservationTypeKey(config.getTopologyType(),
                        config.getObservationName());
        return configuredKey.equals(obsTypeKey);
    }

    /**
     * Helper method
     */
    private CanonicalFactory getCanonicalFactory() {
        return mCanonicalFactoryService.getCanonicalFactory();
    }

    /* Data Injection to be performed by a Container (IoC)  */

    /**
     * @see #getCanonicalFactory()
     */
    public void setCanonicalFactoryService(
            final CanonicalFactoryService canonicalFactoryService) {
        mCanonicalFactoryService = canonicalFactoryService;
    }

    /**
     * @param baselineManager
     *            new or changed value for the baseline manager
     */
    public void setBaselineManager(final BaselineManager baselineManager) {
        this.mBaselineManager = baselineManager;
    }

    public void setBaselineConfigService(
            final BaselineConfigService baselineConfigService) {
        this.mBaselineConfigService = baselineConfigService;
    }

}
