package com.raldaro.nitro.extension.data;

import com.raldaro.nitro.model.canonical.Node;

/**
 * Listener for observation data as it is read from agents.
 */
public interface DataListener
{

    /**
     * Method called by core when Observation data is received.
     *
     * @param rootNode converted cache model representing current data being received.
     */
    void process(Node rootNode);
}
