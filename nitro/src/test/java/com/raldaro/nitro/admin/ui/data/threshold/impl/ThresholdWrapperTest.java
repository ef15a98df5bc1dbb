package com.raldaro.nitro.admin.ui.data.threshold.impl;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;
import com.raldaro.nitro.service.threshold.impl.ConstantThresholdBoundImpl;
import com.raldaro.nitro.service.threshold.impl.ThresholdImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

/**
 * The bound editor of a threshold: the wrappers shown and the threshold's own bound list stay at
 * the same indices.
 */
public class ThresholdWrapperTest {

    @Test
    public void removingABlankBoundAddedToAThresholdKeepsBothListsAligned() {
        ThresholdImpl threshold = new ThresholdImpl();
        ThresholdBound first = new ConstantThresholdBoundImpl();
        ThresholdBound second = new ConstantThresholdBoundImpl();
        threshold.addBound(first);
        threshold.addBound(second);
        ThresholdWrapper wrapper = new ThresholdWrapper(threshold, Locale.ENGLISH, true, true, true);
        wrapper.addBound(new ThresholdBoundWrapper());

        wrapper.setSelectedBounds(Collections.singletonList(2));
        wrapper.removeSelectedBounds();

        assertEquals(2, wrapper.getBoundList().size());
        assertEquals(Arrays.asList(first, second), threshold.getBounds());
    }
}
