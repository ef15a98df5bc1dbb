-- Aggregate metric values (AggregateMetricHandler): count, sum, minimum, maximum and sum of squares of a period.
-- Run by BasicStorageHandler for each table the storage manager creates: ${table_sequence} is
-- the table's sequence number, ${table_schema} / ${index_schema} the schema of its destination.
create table ${table_schema}obs_metric_aggregate_${table_sequence} (
  oma_id bigint not null auto_increment,
  oma_object_id bigint not null,
  oma_observation_id bigint not null,
  oma_start_time bigint not null,
  oma_end_time bigint not null,
  oma_sampled_period bigint not null,
  oma_count bigint not null,
  oma_sum double,
  oma_min double,
  oma_max double,
  oma_sum_squares double,
  primary key (oma_id)
) engine=InnoDB;

create index ${index_schema}i_oma_obj_type_time_${table_sequence} on ${table_schema}obs_metric_aggregate_${table_sequence} (oma_object_id, oma_observation_id, oma_end_time);
