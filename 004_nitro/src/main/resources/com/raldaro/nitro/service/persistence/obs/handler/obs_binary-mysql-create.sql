-- Serialized observations (SerializableObservationHandler): the value, and the root of lazily loaded ones.
-- Run by BasicStorageHandler for each table the storage manager creates: ${table_sequence} is
-- the table's sequence number, ${table_schema} / ${index_schema} the schema of its destination.
create table ${table_schema}obs_binary_${table_sequence} (
  ob_id bigint not null auto_increment,
  ob_object_id bigint not null,
  ob_observation_id bigint not null,
  ob_start_time bigint not null,
  ob_end_time bigint not null,
  ob_sampled_period bigint not null,
  ob_root longblob,
  ob_value longblob,
  primary key (ob_id)
) engine=InnoDB;

create index ${index_schema}i_ob_obj_type_time_${table_sequence} on ${table_schema}obs_binary_${table_sequence} (ob_object_id, ob_observation_id, ob_end_time);
