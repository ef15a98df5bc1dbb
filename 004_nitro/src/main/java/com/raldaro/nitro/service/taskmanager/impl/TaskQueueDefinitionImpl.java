package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueueDefinition;

/**
 * Plain holder of a queue's name, max size and stop timeout; both numbers start at 0.
 */
public class TaskQueueDefinitionImpl implements TaskQueueDefinition {
    private final String name;
    private int maxSize;
    private long stopTimeoutMillis;

    public TaskQueueDefinitionImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TaskQueueDefinition setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public TaskQueueDefinition setStopTimeoutMillis(long timeoutMillis) {
        this.stopTimeoutMillis = timeoutMillis;
        return this;
    }

    public long getStopTimeoutMills() {
        return stopTimeoutMillis;
    }
}
