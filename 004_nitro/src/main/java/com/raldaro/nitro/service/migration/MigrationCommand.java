package com.raldaro.nitro.service.migration;

/**
 * Commands that can be sent to running migration task in order to control its behavior.
 *
 */
public interface MigrationCommand {
    /**
     * These values are the command strings passed to sendTaskCommand, so their text must stay as
     * it is.
     */
    String STATUS = "status";
    String MOVE_FORWARD = "forward";
    String MOVE_BACKWARD = "backward";
    String MOVE_TO_FIRST = "first";
    String MOVE_TO_LAST = "last";
    String STOP = "stop";
}
