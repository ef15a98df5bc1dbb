/*
 * Contract for two callbacks, startFoglight and setup; only setup declares checked exceptions.
 */
package com.raldaro.nitro.extension.setup;

public interface SetupServiceProvider
{
    void startFoglight();

    void setup() throws Exception;
}
