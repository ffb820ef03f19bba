#!/usr/bin/env bash
# Builds the app and runs all tests, with the stand-ins running.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/stubs.sh
mvn -B -ntp clean test "$@"
