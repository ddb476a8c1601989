-- Tables of the clientFunction library: SharedFile and Token read SELECT * rows by position

CREATE TABLE usertable (
	subjectid serial PRIMARY KEY,
	name varchar,
	surname varchar,
	birthdate date,
	birthplace varchar,
	nationality varchar,
	maritalstatus varchar,
	username varchar,
	password bytea,
	hashpwd varchar
);

CREATE TABLE dhkatable (
	subjectid integer,
	publickey varchar,
	privatekey varchar
);

CREATE TABLE tokentable (
	tokenid serial PRIMARY KEY,
	groupidsource varchar,
	groupiddestination varchar,
	token varchar,
	label varchar,
	level varchar,
	interval varchar
);

CREATE TABLE filetable (
	objectid serial PRIMARY KEY,
	keyidbel varchar,
	keyidsel varchar,
	owner varchar,
	filename varchar
);

CREATE TABLE grouptable (
	name varchar,
	owner varchar
);
