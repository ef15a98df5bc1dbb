package com.raldaro.nitro.extension.cdt;

import com.raldaro.nitro.api.cdt.CDTMergePreProcessor;

/**
 * Factory interface to create CDT merge pre-processor objects.
 */
public interface CDTMergePreProcessorFactory
{
    /**
     * Method to create an instance of CDTMergePreProcessor.
     */
    CDTMergePreProcessor createMergePreProcessor(CDTBindingInfo bindingInfo);
}
