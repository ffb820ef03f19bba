#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, and writes the screen shown to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/stubs.sh
mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
ls target/screens/*.png
