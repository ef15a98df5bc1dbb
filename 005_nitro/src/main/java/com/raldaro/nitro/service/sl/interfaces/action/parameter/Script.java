/*
 * Declares nothing; any meaning it has comes from its type.
 */
package com.raldaro.nitro.service.sl.interfaces.action.parameter;

public interface Script {
}
