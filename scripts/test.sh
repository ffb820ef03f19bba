#!/usr/bin/env bash
# Builds the app and runs all tests, with the stand-ins running.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q clean
bash scripts/stubs.sh
mvn -B -ntp test "$@"
