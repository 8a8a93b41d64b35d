#!/usr/bin/env bash
# The start command: builds the app and runs it under Robolectric with the stand-in servers; reads commands from standard input.
set -e
cd "$(dirname "$0")"
mvn -q test-compile </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:target/aapt:target/monitor/classes.jar:$(cat target/classpath.txt)" start.Start
