package com.raldaro.nitro.extension.cdt;

import com.raldaro.nitro.api.cdt.CDTPostProcessor;

/**
 * Factory interface to create CDT post-processor objects.
 */
public interface CDTPostProcessorFactory
{
    /**
     * Method to create an instance of CDTPostProcessor.
     */
    CDTPostProcessor createPostProcessor(CDTBindingInfo bindingInfo);
}
