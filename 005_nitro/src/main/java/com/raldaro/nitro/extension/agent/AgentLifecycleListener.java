/*
 * Callback receiving agent lifecycle events through one state-change method.
 */
package com.raldaro.nitro.extension.agent;

public interface AgentLifecycleListener {

    void onStateChanged(AgentLifecycleEvent event);

}
