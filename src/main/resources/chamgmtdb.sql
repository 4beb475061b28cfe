-- The management repository's tables
CREATE TABLE IF NOT EXISTS cha_cluster (monitored BOOLEAN NOT NULL, current_model VARCHAR);
CREATE TABLE IF NOT EXISTS cha_database (name VARCHAR PRIMARY KEY, monitored BOOLEAN NOT NULL, current_model VARCHAR);
CREATE TABLE IF NOT EXISTS cha_model (name VARCHAR PRIMARY KEY, version INT NOT NULL, content CLOB NOT NULL);
CREATE TABLE IF NOT EXISTS cha_calibration (model_name VARCHAR NOT NULL, corrmodel VARCHAR NOT NULL, phase VARCHAR NOT NULL,
	sample_time BIGINT NOT NULL, observed VARCHAR NOT NULL, predicted VARCHAR, residual VARCHAR);
