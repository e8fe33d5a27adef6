#!/usr/bin/env bash
# Starts the app in Robolectric with the host box and cloud stand-ins (stubs/servers/standin) and
# prints what the main screen shows; on x86_64 it also writes target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=""
[ "$(uname -m)" = x86_64 ] && graphics="-Drobolectric.graphicsMode=NATIVE"
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "-Dlauncher.argLine=$graphics"
