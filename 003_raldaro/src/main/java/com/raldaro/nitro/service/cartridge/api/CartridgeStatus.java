/*
 * Four cartridge states, declared from ACTIVATED through DEACTIVATED.
 */
package com.raldaro.nitro.service.cartridge.api;

public enum CartridgeStatus {
    ACTIVATED,

    ACTIVATED_PENDING_DEPENDENCY,

    PARTIAL_ACTIVATION,

    DEACTIVATED
}
