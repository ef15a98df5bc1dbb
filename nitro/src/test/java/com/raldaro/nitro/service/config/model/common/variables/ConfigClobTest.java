package com.raldaro.nitro.service.config.model.common.variables;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigClobTest
{
    @Test
    public void aClobMadeWithTextIsInitialized()
    {
        assertTrue(new ConfigClob("<config/>").isInitialized());
    }
}
