package com.raldaro.nitro.service.sl.interfaces.query;

/**
 * This interface represents all topology objects returned from executing a query via an IQueryStatement, IQueryService.performQuery()
 * or as the result of a query that returns topology objects when executed via IQueryService.executeStatement().
 */
public interface ITopologyQueryResult extends IQueryResult {
	
}
