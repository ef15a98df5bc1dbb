/*
 * Read-only federation settings: the URLs to connect to, timing limits in milliseconds, and the
 * topology queries refreshed on a period.
 */
package com.raldaro.nitro.service.sl.interfaces.federation;

import java.util.Collection;

public interface FederationConfigInfo {
	Collection<String> getConnectionURLs();
	long getMaxAlarmUpdateDelayMillis();
	long getMaxSystemTimeDifferenceMillis();
	long getTopologyRefreshPeriodMillis();
	Collection<String> getTopologyQueries();
}
