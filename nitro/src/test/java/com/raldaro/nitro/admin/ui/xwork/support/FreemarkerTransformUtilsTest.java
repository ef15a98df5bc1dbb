package com.raldaro.nitro.admin.ui.xwork.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The context the transforms read belongs to the request rendering on the current thread.
 */
public class FreemarkerTransformUtilsTest {

    @Test
    public void anotherRequestDoesNotChangeTheBaseThisRequestRendersWith() throws InterruptedException {
        FreemarkerTransformUtils.setBase("/first");
        Thread other = new Thread(() -> FreemarkerTransformUtils.setBase("/second"));
        other.start();
        other.join();

        assertEquals("/first", FreemarkerTransformUtils.getBase());
    }
}
