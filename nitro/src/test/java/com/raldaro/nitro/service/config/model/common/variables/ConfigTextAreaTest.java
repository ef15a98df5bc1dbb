package com.raldaro.nitro.service.config.model.common.variables;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigTextAreaTest
{
    @Test
    public void resetToLFConvertsAValueSetAfterConstruction()
    {
        ConfigTextArea textArea = new ConfigTextArea("a\nb\n");
        textArea.setValueByString("c\r\nd\r\n");

        assertEquals("c\nd\n", textArea.resetToLF());
    }
}
