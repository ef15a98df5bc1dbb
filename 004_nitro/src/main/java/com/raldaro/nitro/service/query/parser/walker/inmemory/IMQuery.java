/*
 * Wraps a parsed Query for in-memory evaluation, with perform declared to return an IMQueryResult.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.service.query.parser.ir.Query;

public class IMQuery {
	private Query mQuery;

	public IMQuery(Query query) {
		mQuery = query;
	}

	public IMQueryResult perform(IMEnvironment env) {
		return null;
	}

}
