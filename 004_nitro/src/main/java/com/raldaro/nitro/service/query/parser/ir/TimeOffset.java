package com.raldaro.nitro.service.query.parser.ir;

/**
 * The offset value: relative or absolute.
 */
public interface TimeOffset {
    // marker interface
}
