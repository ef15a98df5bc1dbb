/*
 * Agent transformer that keeps the given connection and returns each agent element unchanged,
 * adding nothing to it.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.AgentInstance;

import java.sql.Connection;

import org.w3c.dom.Element;

public class ViewTransformer implements AgentTransformer {
    public ViewTransformer(Connection conn) {
        this.mConn = conn;
    }

    public Element transformAgent(AgentInstance agent, Element agentElement) {
        return agentElement;
    }

    private Connection mConn;
}
