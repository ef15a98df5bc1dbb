package com.raldaro.common.util;

/**
 * Runtime exception indicating that a tree does not have the expected format.
 */
public class TreeFormatException extends RuntimeException {
}
