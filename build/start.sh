#!/usr/bin/env bash
# Starts the plug-in under the example host (example/, run by Robolectric): compiles (Kotlin incrementally, so a
# second start builds faster), then runs ExampleHost with standard input attached, one host action per line.
# Settings, passed as EXAMPLE_OPTS="-Dname=value ...":
# example.seconds (how long it runs, 600), example.out (where the screen PNGs go, app/target/example),
# example.cloud (the host the cloud URLs are rewritten to, http://127.0.0.1:8080).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dkotlin.compiler.incremental=true -Dmdep.includeScope=test -Dmdep.outputFile=target/example.cp
cd app
exec java -Drobolectric.usePreinstrumentedJars=false ${EXAMPLE_OPTS:-} \
    -cp "target/test-classes:target/classes:$(cat target/example.cp)" \
    org.junit.runner.JUnitCore com.alvabex.tv.cast.example.ExampleHost
