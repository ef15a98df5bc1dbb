-- Drops a table of obs_metric_scalar (BasicStorageHandler.dropTable).
drop table ${table_schema}obs_metric_scalar_${table_sequence};
