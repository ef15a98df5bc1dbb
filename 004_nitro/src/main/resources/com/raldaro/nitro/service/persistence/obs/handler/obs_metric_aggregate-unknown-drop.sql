-- Drops a table of obs_metric_aggregate (BasicStorageHandler.dropTable).
drop table ${table_schema}obs_metric_aggregate_${table_sequence};
