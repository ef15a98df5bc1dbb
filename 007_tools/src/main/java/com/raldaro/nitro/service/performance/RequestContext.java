package com.raldaro.nitro.service.performance;

import java.util.EnumMap;
import java.util.Map;

import com.raldaro.nitro.service.performance.CartridgeCostConstants.CostComponentType;

/**
 * Collects, per thread, the cost of the cost components run on it. Code that does the work of a
 * component calls {@link #enter(CostComponentType)} on entry and {@link #exit(Frame)} with the
 * returned frame on every way out (the cost collector instrumentation inserts these calls).
 */
public final class RequestContext
{
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<Frame>();

    private static final ThreadLocal<Map<CostComponentType, long[]>> COSTS =
        new ThreadLocal<Map<CostComponentType, long[]>>()
        {
            @Override
            protected Map<CostComponentType, long[]> initialValue()
            {
                return new EnumMap<CostComponentType, long[]>(CostComponentType.class);
            }
        };

    private RequestContext()
    {
    }

    /**
     * Opens a frame of the given type on this thread, nested in the current one.
     */
    public static Frame enter(CostComponentType type)
    {
        Frame frame = new Frame(type, CURRENT.get());
        CURRENT.set(frame);
        return frame;
    }

    /**
     * Closes the given frame: its elapsed time and one call are charged to its type, and the
     * frame it was entered in becomes current again.
     */
    public static void exit(Frame frame)
    {
        if (frame == null)
        {
            return;
        }
        long elapsed = System.nanoTime() - frame.getStartNanos();
        Map<CostComponentType, long[]> costs = COSTS.get();
        long[] cost = costs.get(frame.getType());
        if (cost == null)
        {
            cost = new long[2];
            costs.put(frame.getType(), cost);
        }
        cost[0]++;
        cost[1] += elapsed;
        CURRENT.set(frame.getParent());
    }

    /**
     * @return the innermost frame entered and not yet exited on this thread, or null
     */
    public static Frame getCurrentFrame()
    {
        return CURRENT.get();
    }

    /**
     * @return the number of frames of the type exited on this thread
     */
    public static long getCallCount(CostComponentType type)
    {
        long[] cost = COSTS.get().get(type);
        return cost == null ? 0 : cost[0];
    }

    /**
     * @return the nanoseconds spent in frames of the type on this thread
     */
    public static long getElapsedNanos(CostComponentType type)
    {
        long[] cost = COSTS.get().get(type);
        return cost == null ? 0 : cost[1];
    }
}
