package com.raldaro.nitro.testcar;

/**
 * The bean of TestCar's Spring context: it says in a system property whether it runs.
 */
public class Greeter {
    public void start() {
        System.setProperty("testcar.spring", "started");
    }

    public void stop() {
        System.setProperty("testcar.spring", "stopped");
    }
}
