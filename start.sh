#!/usr/bin/env bash
# The start: builds the SDK, then runs the host example, which plays the Unity game's part: it reads lines
# "<route> <json>" from the file named as the first argument (or from standard input), calls
# activity.paperRouter(route, json) for each and prints every message the SDK sends to Unity, one per line.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/host.classpath >&2
exec java -Dgameserver.hosts=feedback.example -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/host.classpath)" host.HostExample "$@"
