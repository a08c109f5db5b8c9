#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages when it is missing, starts it on localhost:5432 and creates the role and
# the database that src/main/resources/database/datasource.xml names. Run as root; what is already done is skipped.
set -euo pipefail
cd "$(dirname "$0")"
config=src/main/resources/database/datasource.xml
value() { sed -n "s:.*<$1>\(.*\)</$1>.*:\1:p" "$config"; }
user=$(value user)
password=$(value password)
database=$(value url | sed 's:.*/\([^/?]*\).*:\1:')

if ! command -v pg_lsclusters >/dev/null || [ -z "$(pg_lsclusters -h)" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r version cluster port status _ < <(pg_lsclusters -h | head -n 1)
[ "$status" = online ] || pg_ctlcluster "$version" "$cluster" start

sql() { runuser -u postgres -- psql -p "$port" -tAc "$1"; }
[ "$(sql "select 1 from pg_roles where rolname = '$user'")" = 1 ] ||
  sql "create role $user login password '$password'"
[ "$(sql "select 1 from pg_database where datname = '$database'")" = 1 ] ||
  sql "create database $database owner $user"
