/*
 * Standard MBean interface for the topology synchronisation service. It offers operations to
 * refresh, to fetch or merge a single section by type name and id for diagnostics, or to merge one
 * from a file, plus tunables for refresh period, fetch batch size and type-creation retries, and
 * read-only counters and timings for queries, fetches, merges and errors.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.io.File;
import java.util.Date;

public interface TopologySynchServiceMBean extends AbstractNitrogenServiceMBean {

	public void refreshAll();
	
	public void refresh();
	
	public String diagnosticFetchTopologySection( String topologyTypeName, long id );

	public String diagnosticMergeTopologySection( String topologyTypeName, long id );
	
	public String mergeTopologySectionFromFile( File file );
	
	public void setRefreshPeriod(long rp);
	
	public int getFetchBatchSize();
	
	public void setFetchBatchSize( int fetchBatchSize );

	public int getMaxCreateTypeRetries();

	public void setMaxCreateTypeRetries( int maxCreateTypeRetries );
	
	public void prepareServiceabilityMetrics();
	
	public long getQueryExecCount();
	
	public long getQueryErrorCount();
	
	public long getQueryTime();
	
	public long getFetchTime();
	
	public long getMergeTime();
	
	public long getMergedObjectsCount();
	
	public long getSynchErrorCount();

	public long getTaskQueueLength();

	public Date getLastRefreshTime();
	
}
