#!/bin/bash
# Runs the app from its launcher screen (or the screen named as the argument) inside Robolectric, no device:
# commands on stdin, e.g.  printf 'click 1\nlong 0 Track info\nnav 2\nmenu settings\npng main.png\nquit\n' | ./run-app.sh
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
server=
if ! (exec 3<>/dev/tcp/localhost/8765) 2>/dev/null; then
  java stubs/RadioStubServer.java 8765 >&2 &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  sleep 2
fi
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp target/test-classes:target/classes:$(cat target/cp.txt) com.mivorio.dev516441.app495156.AppConsole "$@"
