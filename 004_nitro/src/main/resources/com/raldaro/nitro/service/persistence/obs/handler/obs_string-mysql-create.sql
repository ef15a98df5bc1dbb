-- String observations (StringHandler): one row per value, list elements by index.
-- Run by BasicStorageHandler for each table the storage manager creates: ${table_sequence} is
-- the table's sequence number, ${table_schema} / ${index_schema} the schema of its destination.
create table ${table_schema}obs_string_${table_sequence} (
  os_id bigint not null auto_increment,
  os_object_id bigint not null,
  os_observation_id bigint not null,
  os_start_time bigint not null,
  os_end_time bigint not null,
  os_sampled_period bigint not null,
  os_index integer not null,
  os_value mediumtext,
  primary key (os_id)
) engine=InnoDB;

create index ${index_schema}i_os_obj_type_time_${table_sequence} on ${table_schema}obs_string_${table_sequence} (os_object_id, os_observation_id, os_end_time);
