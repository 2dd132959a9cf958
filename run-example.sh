#!/bin/bash
# Builds the library, starts the stand-in map services (stubs/) on a loopback port and runs the
# example MIDlet in MicroEmulator, with all HTTP sent to the stand-in through the JVM's proxy setting.
# Without a display: xvfb-run -a ./run-example.sh
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8089}
mvn -B -q -DskipTests package
mvn -B -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.classpath
EMU=$(cat target/emulator.classpath)
mkdir -p target/example
javac -nowarn --release 8 -cp "$EMU:target/classes" -d target/example example/MapExample.java
java stubs/MapServices.java "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
until (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$EMU:target/classes:target/example" \
    org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem example.MapExample
