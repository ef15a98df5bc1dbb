package com.raldaro.nitro.service.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FallbackDistributedOperationTest {

    private static class ListOperation extends FallbackDistributedOperation<String, List<String>, String> {
        private final List<String> mMerged = new ArrayList<String>();

        protected void merge(String value) {
            mMerged.add(value);
        }

        protected void mergeException(Throwable exception) {
        }

        protected List<String> getMergedValue() {
            return mMerged;
        }

        protected Throwable getMergedException() {
            return null;
        }
    }

    private static final FallbackDistributedOperation.FallbackHandler<String, String> HANDLER =
        new FallbackDistributedOperation.FallbackHandler<String, String>() {
            public void processLateValue(String data, String handback) {
            }

            public String getFallbackValue(String handback) {
                return "fallback " + handback;
            }
        };

    /** A task that submits without a value gets no fallback value; one that never submits does. */
    @Test
    public void taskSubmittedWithoutValueGetsNoFallback() throws Throwable {
        ListOperation operation = new ListOperation();
        operation.newWorkItem(HANDLER, "a").submit("value a");
        operation.newWorkItem(HANDLER, "b").submit();
        operation.newWorkItem(HANDLER, "c");

        assertEquals(Arrays.asList("value a", "fallback c"), operation.retrieveResult());
    }
}
