package com.raldaro.common.util;

/**
 * Thrown when a blocking function times out without having the resource
 * or event it needs.
 */
public class TimeoutException extends Exception {
}
