/*
 * An empty interface whose type alone distinguishes it from others.
 */
package com.raldaro.nitro.service.sl.interfaces.action.parameter;

public interface Password {
}
