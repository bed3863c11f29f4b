#!/bin/bash
# Starts the local stand-in backend (see index.js): installs what is missing, starts PostgreSQL 15
# and `node index.js` in the background, and waits until both ports answer. Run as root.
set -e
cd "$(dirname "$0")"
command -v pg_ctlcluster >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql >/dev/null; }
[ -d node_modules ] || npm ci --no-audit --no-fund
v=$(ls /etc/postgresql | sort -n | tail -1)  # 15 on Debian 12
pg_ctlcluster "$v" main start >/dev/null 2>&1 || pg_ctlcluster "$v" main status >/dev/null
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='myblood'\"" | grep -q 1 \
    || su postgres -c "psql -qc \"CREATE ROLE myblood LOGIN PASSWORD 'myblood'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='myblood'\"" | grep -q 1 \
    || su postgres -c "createdb -O myblood myblood"
if ! { [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; }; then
    nohup node index.js >server.log 2>&1 &
    echo $! >server.pid
fi
for i in $(seq 60); do
    if curl -sf http://127.0.0.1:1337/parse/health >/dev/null && curl -sf -o /dev/null "http://127.0.0.1:6969/socket.io/?EIO=3&transport=polling"; then
        echo "server up (log: $PWD/server.log, mails: $PWD/mails.log)"
        exit 0
    fi
    kill -0 "$(cat server.pid)" 2>/dev/null || break
    sleep 1
done
cat server.log
exit 1
