package com.raldaro.nitro.tools.instrumentor;

import com.raldaro.nitro.service.performance.Frame;
import com.raldaro.nitro.service.performance.RequestContext;

/**
 * The small class that {@link CostCollectorInstrumentorTest} rewrites: its methods report the
 * cost frame they run in.
 */
public class CostSample
{
    public static String work(String text)
    {
        Frame frame = RequestContext.getCurrentFrame();
        return text + ":" + (frame == null ? "none" : frame.getType().name());
    }

    public static void fail(String message)
    {
        throw new IllegalStateException(message);
    }

    public static String untouched()
    {
        Frame frame = RequestContext.getCurrentFrame();
        return frame == null ? "none" : frame.getType().name();
    }
}
