-- Removes the database and its user (DatabaseTool dropdb, run as the database administrator).
DROP DATABASE @db.schema.name@;
DROP USER '@db.schema.username@'@'%';
