package com.raldaro.nitro.admin.ui.data.threshold.grid;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.threshold.impl.ThresholdImpl;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

/**
 * The row of the threshold grid and its summary of the threshold's bounds.
 */
public class ThresholdGridServerRowTest {

    @Test
    public void aThresholdWithoutBoundsGetsARowWithAnEmptySummary() {
        ThresholdGridBean bean = new ThresholdGridBean(new ThresholdImpl(), new HashMap<String, String>(), null);

        ThresholdGridServerRow row = new ThresholdGridServerRow(bean, Locale.ENGLISH, true, true, true);

        assertEquals("", row.getBoundInfoLong());
        assertEquals("", row.getBoundInfoShort());
    }
}
