#!/bin/bash
# Starts Debian's PostgreSQL and creates the database "iOverEncryptDB" from db/schema.sql
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster > /dev/null; then
	apt-get update
	apt-get install -y postgresql
fi
service postgresql start
runuser -u postgres -- psql -v ON_ERROR_STOP=1 -c "ALTER ROLE postgres PASSWORD 'postgres'" \
	-c 'DROP DATABASE IF EXISTS "iOverEncryptDB"' -c 'CREATE DATABASE "iOverEncryptDB"'
runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q -d iOverEncryptDB < schema.sql
