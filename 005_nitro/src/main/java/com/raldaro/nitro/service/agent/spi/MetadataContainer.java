/*
 * Exposes metadata as a map from string keys to string values.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.Map;

public interface MetadataContainer
{
    public
    Map<String,String>
    getMetadata();
}
