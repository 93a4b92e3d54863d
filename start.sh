#!/usr/bin/env bash
# Starts the app under Robolectric (the app's host here): the replacement server on this machine, AppController, then
# SplashActivity and the screen it hands over to, or the activity given (./start.sh UserLoginActivity, or a full class
# name, with extras as key=value,key=value). Prints the screen's texts and saves target/screen-<activity>.png.
set -euo pipefail
cd "$(dirname "$0")"
exec ./run-tests.sh -q -Dtest=StartAppTest -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-}" -Dstart.extras="${2:-}"
