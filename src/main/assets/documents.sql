-- Schema of documents.db, the database DataBaseConnector copies on first use.
-- Columns and types as ORMLite maps the @DatabaseField members of bo/Document, bo/File,
-- bo/Reference and bo/Ignored (int -> INTEGER, long -> BIGINT, String -> VARCHAR).
-- Rebuild: python3 -c "import sqlite3; c = sqlite3.connect('documents.db'); c.executescript(open('documents.sql').read()); c.commit()"
-- (from a removed documents.db).
PRAGMA user_version = 1;

CREATE TABLE `document` (
    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `uid` VARCHAR,
    `status` VARCHAR,
    `time_create` VARCHAR,
    `title` VARCHAR,
    `note` VARCHAR,
    `rtffilename` VARCHAR,
    `token` VARCHAR,
    `del` INTEGER,
    `update_timestamp` BIGINT
);

CREATE TABLE `file` (
    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `document_id` INTEGER,
    `path` VARCHAR,
    `title` VARCHAR,
    `del` INTEGER,
    `status` VARCHAR
);

CREATE TABLE `reference` (
    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `document_id` INTEGER,
    `lawid` VARCHAR,
    `paragraph` VARCHAR,
    `description` VARCHAR,
    `title` VARCHAR,
    `del` INTEGER
);

CREATE TABLE `ignored` (
    `uid` VARCHAR,
    PRIMARY KEY (`uid`)
);

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
