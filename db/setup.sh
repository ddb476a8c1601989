#!/bin/bash
# Starts Debian's PostgreSQL and creates the database "iOverEncryptDB" from db/schema.sql
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster > /dev/null; then
	apt-get update
	apt-get install -y postgresql
fi
if ! pg_isready -q; then
	# a server that was killed leaves its socket's lock behind, and its pid may be taken by now
	rm -f /var/run/postgresql/.s.PGSQL.*.lock
	service postgresql start
fi
runuser -u postgres -- psql -v ON_ERROR_STOP=1 -c "ALTER ROLE postgres PASSWORD 'postgres'" \
	-c 'DROP DATABASE IF EXISTS "iOverEncryptDB"' -c 'CREATE DATABASE "iOverEncryptDB"'
runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q -d iOverEncryptDB < schema.sql
