#!/usr/bin/env bash
# Starts what the indexer needs, and is safe to run twice: PostgreSQL with the database SDM and
# its schema, then Solr on port 8080 with the Solr home in src/main/solr.
# Run `mvn -DskipTests package` first: it puts solr.war and jetty-runner.jar in target/solr.
set -e
cd "$(dirname "$0")/.."

# PostgreSQL, from Debian's packages
if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
service postgresql start
until pg_isready -q -h localhost; do sleep 1; done
as_postgres() { (cd / && runuser -u postgres -- "$@"); }
as_postgres psql -q -c "ALTER USER postgres PASSWORD 'DB_PASSWORD'"
as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname='SDM'" | grep -q 1 || as_postgres createdb SDM
PGPASSWORD=DB_PASSWORD psql -q -h localhost -U postgres -d SDM -f src/main/sql/schema.sql

# Solr 3.6.2, one core per index
cores="apache-solr-bib apache-solr-auth apache-solr-discussion apache-solr-userprofile"
if ! curl -sf -o /dev/null "http://localhost:8080/apache-solr-bib/select?q=*:*"; then
    nohup java -Dsolr.solr.home="$PWD/src/main/solr" -jar target/solr/jetty-runner.jar \
        --port 8080 --path / target/solr/solr.war > target/solr.log 2>&1 &
fi
for core in $cores; do
    for i in $(seq 1 120); do
        curl -sf -o /dev/null "http://localhost:8080/$core/select?q=*:*" && break
        sleep 1
    done
    curl -sf -o /dev/null "http://localhost:8080/$core/select?q=*:*" \
        || { echo "Solr core $core does not answer; see target/solr.log" >&2; exit 1; }
done
echo "PostgreSQL (SDM) and Solr (port 8080) are up"
