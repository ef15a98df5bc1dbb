package com.raldaro.nitro.service.sl.interfaces.config.model.common.variables;

/**
 * This interface is an identification handle for columns included in {@link IConfigTable}s.
 * Interface has no functions because it is only used for identification.
 */
public interface IConfigTableColumn {
}
