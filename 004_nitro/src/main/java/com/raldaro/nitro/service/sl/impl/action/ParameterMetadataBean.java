/*
 * Read-only service view of an ActionParameterMetaData: each getter forwards to the wrapped object
 * at call time, and nothing is cached.
 */
package com.raldaro.nitro.service.sl.impl.action;

import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;

public class ParameterMetadataBean implements ParameterMetadata {

    /**
     * Package-private and not null-checked; a bean built with null throws NullPointerException
     * from any getter.
     */
    ActionParameterMetaData mMetadata;

    public ParameterMetadataBean(ActionParameterMetaData metadata) {
        mMetadata = metadata;
    }

    @Override
    public String getName() {
        return mMetadata.getName();
    }

    @Override
    public Class getType() {
        return mMetadata.getType();
    }

    @Override
    public String getDescription() {
        return mMetadata.getDescription();
    }

    @Override
    public boolean isMandatory() {
        return mMetadata.isMandatory();
    }

    @Override
    public Object getDefaultValue() {
        return mMetadata.getDefaultValue();
    }

    @Override
    public boolean isSelective() {
        return mMetadata.isSelective();
    }
}
