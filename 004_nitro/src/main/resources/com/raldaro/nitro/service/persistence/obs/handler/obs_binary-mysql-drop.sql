-- Drops a table of obs_binary (BasicStorageHandler.dropTable).
drop table ${table_schema}obs_binary_${table_sequence};
