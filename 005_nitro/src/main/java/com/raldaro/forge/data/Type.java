package com.raldaro.forge.data;

/**
 * The type of a structured data object; services create new objects of a given type.
 */
public interface Type {
}
