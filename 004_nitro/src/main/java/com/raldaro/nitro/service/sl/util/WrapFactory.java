/*
 * Converts one object into another; ListWrapper applies it to each list element.
 */
package com.raldaro.nitro.service.sl.util;

public interface WrapFactory {
  Object wrap(Object obj);
}
