/*
 * Marker subclass that adds no behaviour, only the RegistryReferenceParameterMetadata type that
 * ActionServiceBean uses to flag registry-value parameters.
 */
package com.raldaro.nitro.service.sl.impl.action;

import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.sl.interfaces.action.RegistryReferenceParameterMetadata;

public class RegistryReferenceParameterMetadataBean extends ParameterMetadataBean implements RegistryReferenceParameterMetadata  {

    public RegistryReferenceParameterMetadataBean(ActionParameterMetaData metadata) {
        super(metadata);
    }
}
