-- Drops a table of obs_string (BasicStorageHandler.dropTable).
drop table ${table_schema}obs_string_${table_sequence};
