/*
 * Measures elapsed times per key and logs them at debug level. InitTiming must run first for a
 * key. ReportInterval logs the time since the last mark, while StartTiming/EndTiming pairs add
 * periods to a running total that ReportTotal logs with its average. All state lives in one static
 * map shared by every caller.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.log.LogCategory;

import java.util.HashMap;
import java.util.Map;

public class TimingHelper {
    private static final LogCategory CAT = LogCategory.getInstance(TimingHelper.class);

    static class Timing {
        long mTotalNanos;
        long mPeriods;

        long mStartNanos;

        public Timing() {}
    }

    private static Map<String, Timing> sTimingMap = new HashMap<String, Timing>(4);

    public static void InitTiming(final String key, final LogCategory category) {

        Timing t = new Timing();

        t.mTotalNanos = 0;
        t.mPeriods = 0;
        t.mStartNanos = System.nanoTime();

        sTimingMap.put(key, t);
    }

    public static void ReportInterval(final String key, final String activity) {
        
        // A key never passed to InitTiming gives null here and a NullPointerException below; the
        // other methods behave the same.
        Timing t = sTimingMap.get(key);

        long currentTime = System.nanoTime();

        // Nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,500,000 ns logs as 2ms.
        long micros = (currentTime - t.mStartNanos) / 1000000;

        CAT.debug("Time to " + activity + ": " + micros + "ms");

        // Resets the mark so the next interval is measured from this call.
        t.mStartNanos = currentTime;
    }

    public static void StartTiming(final String key) {

        Timing t = sTimingMap.get(key);
        t.mStartNanos = System.nanoTime();
    }

    public static void EndTiming(final String key) {
        Timing t = sTimingMap.get(key);
        t.mTotalNanos += (System.nanoTime() - t.mStartNanos);
        t.mPeriods++;
    }

    public static void ReportTotal(final String key, final String activity) {
        Timing t = sTimingMap.get(key);

        long micros = t.mTotalNanos / 1000000;

        // Needs at least one EndTiming since InitTiming; with zero periods this division throws
        // ArithmeticException.
        long avg = t.mTotalNanos / t.mPeriods;

        long avgMicros = avg / 1000000;
        // Gives the tenths digit of the average: for 2,345,678 ns, avg / 1,000,000 = 2 and
        // (2,345,678 / 100,000) % 10 = 3, logged as 2.3ms.
        long avgTenths = (avg / 100000) % 10;        

        CAT.debug("Total time to " + activity + ": " + micros + "ms, averaging " + avgMicros + "."
                  + avgTenths + "ms over " + t.mPeriods + " periods.");

    }
}
