/*
 * Two deployment modes: deploy once, or standard.
 */
package com.raldaro.nitro.service.cartridge.api;

public enum DeploymentType {

    DEPLOY_ONCE,
    DEPLOY_STANDARD
}
