
-- Part 2: the tables the code reaches with plain JDBC (no Hibernate mapping), written by hand
-- (nitro/schema/mysql_jdbc_tables.sql). Transactional InnoDB tables, as the mapped ones.

-- Topology types, properties, objects and their versions (TopologySQL). Dates are milliseconds.
CREATE TABLE topology_type (
  tt_id BIGINT AUTO_INCREMENT NOT NULL,
  tt_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tt_id),
  UNIQUE (tt_name)
) ENGINE=InnoDB;

CREATE TABLE topology_type_history (
  tth_id BIGINT AUTO_INCREMENT NOT NULL,
  tth_type_id BIGINT NOT NULL,
  tth_name VARCHAR(255) NOT NULL,
  tth_class_name VARCHAR(255),
  tth_version INTEGER NOT NULL,
  tth_effective_start_date BIGINT NOT NULL,
  tth_effective_end_date BIGINT NOT NULL,
  tth_super_type BIGINT,
  tth_cartridge_name VARCHAR(255),
  tth_cartridge_version VARCHAR(255),
  PRIMARY KEY (tth_id),
  FOREIGN KEY (tth_type_id) REFERENCES topology_type (tt_id)
) ENGINE=InnoDB;
CREATE INDEX tth_name_version_idx ON topology_type_history (tth_name, tth_version);
CREATE INDEX tth_effective_idx ON topology_type_history (tth_effective_end_date, tth_effective_start_date);

CREATE TABLE topology_type_annotation (
  tta_type BIGINT NOT NULL,
  tta_annotation BIGINT NOT NULL,
  tta_index INTEGER NOT NULL,
  tta_value TEXT,
  FOREIGN KEY (tta_type) REFERENCES topology_type_history (tth_id)
) ENGINE=InnoDB;

CREATE TABLE topology_property_name (
  tpn_id INTEGER AUTO_INCREMENT NOT NULL,
  tpn_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tpn_id),
  UNIQUE (tpn_name)
) ENGINE=InnoDB;

CREATE TABLE topology_property (
  tp_id BIGINT AUTO_INCREMENT NOT NULL,
  tp_containing_type BIGINT NOT NULL,
  tp_name_id INTEGER NOT NULL,
  tp_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tp_id),
  FOREIGN KEY (tp_containing_type) REFERENCES topology_type (tt_id)
) ENGINE=InnoDB;

CREATE TABLE topology_property_history (
  tph_containing_type BIGINT NOT NULL,
  tph_property BIGINT NOT NULL,
  tph_type BIGINT NOT NULL,
  tph_description TEXT,
  tph_is_containment BIT NOT NULL,
  tph_is_many BIT NOT NULL,
  tph_is_identity BIT NOT NULL,
  tph_default_value TEXT,
  tph_unit_name VARCHAR(255),
  FOREIGN KEY (tph_containing_type) REFERENCES topology_type_history (tth_id),
  FOREIGN KEY (tph_property) REFERENCES topology_property (tp_id)
) ENGINE=InnoDB;

CREATE TABLE topology_property_annotation (
  tpa_type BIGINT NOT NULL,
  tpa_property BIGINT NOT NULL,
  tpa_annotation BIGINT NOT NULL,
  tpa_index INTEGER NOT NULL,
  tpa_value TEXT,
  FOREIGN KEY (tpa_type) REFERENCES topology_type_history (tth_id),
  FOREIGN KEY (tpa_property) REFERENCES topology_property (tp_id)
) ENGINE=InnoDB;

CREATE TABLE topology_object (
  to_id BIGINT AUTO_INCREMENT NOT NULL,
  to_type BIGINT NOT NULL,
  to_unique_id VARCHAR(255) NOT NULL,
  to_object_name TEXT,
  to_object_name_hash CHAR(32),
  to_last_updated BIGINT,
  PRIMARY KEY (to_id),
  FOREIGN KEY (to_type) REFERENCES topology_type (tt_id)
) ENGINE=InnoDB;
CREATE INDEX to_unique_id_idx ON topology_object (to_unique_id);
CREATE INDEX to_object_name_hash_idx ON topology_object (to_object_name_hash);

CREATE TABLE topology_object_history (
  toh_id BIGINT AUTO_INCREMENT NOT NULL,
  toh_type BIGINT NOT NULL,
  toh_object_id BIGINT NOT NULL,
  toh_unique_id VARCHAR(255) NOT NULL,
  toh_version INTEGER NOT NULL,
  toh_effective_start_date BIGINT NOT NULL,
  toh_effective_end_date BIGINT NOT NULL,
  toh_num_changes INTEGER NOT NULL,
  PRIMARY KEY (toh_id)
) ENGINE=InnoDB;
CREATE INDEX toh_unique_id_idx ON topology_object_history (toh_unique_id, toh_version);
CREATE INDEX toh_object_id_idx ON topology_object_history (toh_object_id);
CREATE INDEX toh_type_idx ON topology_object_history (toh_type, toh_effective_end_date);

CREATE TABLE topology_property_value (
  pv_id BIGINT AUTO_INCREMENT NOT NULL,
  pv_object BIGINT NOT NULL,
  pv_property INTEGER NOT NULL,
  pv_effective_start_date BIGINT NOT NULL,
  pv_effective_end_date BIGINT NOT NULL,
  pv_index INTEGER NOT NULL,
  pv_value LONGTEXT,
  pv_reference_id BIGINT,
  PRIMARY KEY (pv_id)
) ENGINE=InnoDB;
CREATE INDEX pv_object_idx ON topology_property_value (pv_object, pv_effective_end_date);
CREATE INDEX pv_reference_id_idx ON topology_property_value (pv_reference_id);

-- Work the topology service still has to do at its next start (e.g. "Rename Topology Objects").
CREATE TABLE topology_pending_operations (
  tpo_operation VARCHAR(255) NOT NULL,
  PRIMARY KEY (tpo_operation)
) ENGINE=InnoDB;

-- Baseline profiles (baseline/BaselineProfileManager).
CREATE TABLE baseline_profile (
  bp_id VARCHAR(255) NOT NULL,
  bp_engine_id VARCHAR(255),
  bp_baseline_id VARCHAR(255),
  bp_top_obj_id VARCHAR(255),
  bp_tag VARCHAR(255),
  bp_data LONGBLOB,
  PRIMARY KEY (bp_id)
) ENGINE=InnoDB;
CREATE INDEX bp_engine_id_idx ON baseline_profile (bp_engine_id);
CREATE INDEX bp_baseline_id_idx ON baseline_profile (bp_baseline_id);
CREATE INDEX bp_top_obj_id_idx ON baseline_profile (bp_top_obj_id);

-- Tags of objects (tag/TaggingService).
CREATE TABLE tagging_service_mapping (
  mobjectid VARCHAR(255) NOT NULL,
  mtype VARCHAR(255) NOT NULL,
  mtag VARCHAR(255) NOT NULL,
  PRIMARY KEY (mobjectid, mtype, mtag)
) ENGINE=InnoDB;
CREATE INDEX tsm_type_tag_idx ON tagging_service_mapping (mtype, mtag);

-- Purge age of each observation key that a retention policy reaches (PersistenceService fills it;
-- the observation handlers keep the rows younger than it when they purge a timeslice).
CREATE TABLE persistence_obs_key_purge_age (
  okp_object_id BIGINT NOT NULL,
  okp_observation_id BIGINT NOT NULL,
  okp_purge_age BIGINT NOT NULL,
  PRIMARY KEY (okp_object_id, okp_observation_id)
) ENGINE=InnoDB;
