/*
 * The four event kinds an agent lifecycle event can carry.
 */
package com.raldaro.nitro.extension.agent;

public enum AgentLifecycleEventType {
    
    CREATED,
    RESTORED,
    DELETE_PENDING,
    OBSOLETED
    
}
