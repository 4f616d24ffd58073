#!/bin/bash
# NTP stand-in: a local chronyd answers for 0.de.pool.ntp.org, which can't be reached here.
set -e
command -v chronyd >/dev/null || { apt-get update -q && apt-get install -y -q chrony; }
grep -q ' 0.de.pool.ntp.org$' /etc/hosts || echo '127.0.0.1 0.de.pool.ntp.org' >> /etc/hosts
pgrep -r R,S,D -x chronyd >/dev/null || chronyd -x -f "$(cd "$(dirname "$0")" && pwd)/chrony.conf"
