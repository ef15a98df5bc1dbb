/*
 * Declares a management interface that extends RollupDataActionMBean with one retrieve operation,
 * which takes a grouping policy, a table name, fixed column values, a time window and a
 * granularity, and returns observed values or throws IncompleteMappingException.
 */
package com.raldaro.nitro.service.persistence.action;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface RollupReportingDataActionMBean extends RollupDataActionMBean
{
	List<ObservedValue> retrieve( GroupingPolicy policy, String tableName, Map<String, Object> fixedColumnMap, Timestamp startTime, Timestamp endTime, long granularity )
						throws IncompleteMappingException;
}
