package com.raldaro.nitro.service.sl.impl.baseline;

import com.raldaro.nitro.extension.baseline.engine.BaselineType;
import com.raldaro.nitro.extension.baseline.engine.ThresholdBoundInfo;
import com.raldaro.nitro.service.baseline.BaselineConfigEntry;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineBoundInfo;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/**
 * BaselineConfigImpl represents a threshold configuration that might be created
 * by the user. It provides some information on the underlying comparison
 * algorithm.
 */
public class BaselineConfigImpl implements BaselineConfig {
    /**
     * Kept as given; every getter below reads through to this entry on each call, so its current
     * values are what callers see.
     */
    private final BaselineConfigEntry mConfig;
    private final Collection<BaselineBoundInfo> mBoundInfo;

    /**
     * Creates a new instance of this.
     */
    public BaselineConfigImpl(final BaselineConfigEntry config,
            final BaselineType type) {
        mConfig = config;
        // The bound list is built once here from the type, so later changes to the type's bounds
        // are not reflected in this instance.
        Collection<ThresholdBoundInfo> thresholdBounds = type
                .getAvailableThresholdBounds();
        // Sized to the source so the copy never grows while filling.
        Collection<BaselineBoundInfo> bounds = new ArrayList<BaselineBoundInfo>(
                thresholdBounds.size());
        for (ThresholdBoundInfo thresholdBound : thresholdBounds) {
            bounds.add(new BaselineBoundInfoImpl(thresholdBound));
        }
        // Wrapped read-only so callers of getAvailableThresholdBounds cannot add or remove bounds
        // from this shared cached collection.
        mBoundInfo = Collections.unmodifiableCollection(bounds);
    }

    /**
     * The threshold bounds that are available for this type of baseline.
     */
    public Collection<BaselineBoundInfo> getAvailableThresholdBounds() {
        // return cached immutable collection
        return mBoundInfo;
    }

    /**
     * Gets the internal (registered/extension point) type name of the
     * baseline configuration type. See {@linkplain Baseline#getEngineName}.
     */
    public String getTypeName() {
        return mConfig.getBaselineType();
    }

    /**
     * Gets the unique ID of this configuration
     */
    public String getId() {
        return mConfig.getId();
    }

    /**
     * Gets the configured name of this configuration
     */
    public String getName() {
        return mConfig.getName();
    }

    /**
     * Gets the configured observation name this baseline is applied to.
     */
    public String getObservationName() {
        return mConfig.getObservationName();
    }

    /**
     * BaselineBoundInfoImpl simply shows the ID, display name and description
     * for a ThresholdBoundInfo whose meta-data is initialized for the default
     * (JVM) locale. This effectively fixes the locale of the strings
     */
    private static final class BaselineBoundInfoImpl implements
            BaselineBoundInfo {
        /** ID of the baseline bound info variant */
        private final String mBoundId;
        /** Display name of the baseline bound info variant */
        private final String mDisplayName;
        /** Description of the baseline bound info variant */
        private final String mDescription;

        /**
         * Creates a new instance of this by copying the {@code info}
         * values. ID is copied directly, display name and description strings
         * are copied respective to the default JVM locale.
         */
        private BaselineBoundInfoImpl(final ThresholdBoundInfo info) {
            mBoundId = info.getBoundId();
            // Display name and description are resolved once against the JVM default locale at
            // construction; a later locale change, or a caller in another locale, still gets these
            // strings.
            mDisplayName = info.getDisplayName(Locale.getDefault());
            mDescription = info.getDescription(Locale.getDefault());
        }

        /**
         * Gets the ID of the bound info
         */
        public String getBoundId() {
            return mBoundId;
        }

        /**
         * Gets the display name of the bound info.
         */
        public String getDisplayName() {
            return mDisplayName;
        }

        /**
         * Gets the description of the baseline bound info
         */
        public String getDescription() {
            return mDescription;
        }

    }
}
