-- Initial rows of the server's embedded Derby database, run after derby_create_schema.sql.

-- The schema version these scripts create (the last version of upgrade/DBUpgradeContext.xml).
INSERT INTO database_version (dbv_version, dbv_date_applied) VALUES ('5.6.0.0', CURRENT_TIMESTAMP);
