/*
 * Pairs an eviction time with a Script; both are set at construction, and no setters exist.
 */
package com.raldaro.nitro.service.scripting;

public class TimedEvictionNotice {
    private long mEvictionTime;
    private Script mScript;

    public TimedEvictionNotice(long evictionTime, Script script) {
        mEvictionTime = evictionTime;
        mScript = script;
    }

    public long getEvictionTime() {
        return mEvictionTime;
    }

    public Script getScript() {
        return mScript;
    }
}
