-- Scalar metric values (ScalarMetricHandler): one row per object, observation row and end time, one column per property of the row.
-- Run by BasicStorageHandler for each table the storage manager creates: ${table_sequence} is
-- the table's sequence number, ${table_schema} / ${index_schema} the schema of its destination.
create table ${table_schema}obs_metric_scalar_${table_sequence} (
  oms_id bigint not null auto_increment,
  oms_object_id integer not null,
  oms_observation_row integer not null,
  oms_end_time bigint not null,
  oms_sampled_period bigint not null,
  oms_obs_0 double,
  oms_obs_1 double,
  oms_obs_2 double,
  oms_obs_3 double,
  oms_obs_4 double,
  oms_obs_5 double,
  oms_obs_6 double,
  oms_obs_7 double,
  oms_obs_8 double,
  oms_obs_9 double,
  primary key (oms_id)
) engine=InnoDB;

create index ${index_schema}i_oms_obj_row_time_${table_sequence} on ${table_schema}obs_metric_scalar_${table_sequence} (oms_object_id, oms_observation_row, oms_end_time);
