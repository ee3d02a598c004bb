#!/usr/bin/env bash
# The start (README "Start"): builds, starts the server stand-in on 127.0.0.1 (TCP PORT, NTP on 123),
# runs the app under Robolectric (src/test/java/com/pelvevex/AppStart.java) for SECONDS, then stops
# the server. Usage: ./start.sh [SECONDS=20]; PORT=10001 by default.
set -e
cd "$(dirname "$0")"
RUN_SECONDS="${1:-20}"
PORT="${PORT:-10001}"
mvn -B -q -DskipTests test-compile
java -cp "target/classes:$(cat target/cp.txt)" server.LeakServer "$PORT" stubs/server/seed.json 123 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
mvn -B -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dserver.port="$PORT" -Drun.seconds="$RUN_SECONDS"
