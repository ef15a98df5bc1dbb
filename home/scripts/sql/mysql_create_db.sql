-- Creates the database and its user (DatabaseTool createdb, run as the database administrator).
-- DatabaseTool fills in @db.schema.name@, @db.schema.username@ and @db.schema.password@.
CREATE DATABASE @db.schema.name@ CHARACTER SET utf8;
CREATE USER '@db.schema.username@'@'%' IDENTIFIED BY '@db.schema.password@';
GRANT ALL PRIVILEGES ON @db.schema.name@.* TO '@db.schema.username@'@'%';
