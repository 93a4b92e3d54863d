#!/usr/bin/env bash
# One command from a clean checkout (as root on Debian 12, x86_64 or arm64): tools, build, all tests.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || ! command -v python3 >/dev/null ||
   ! command -v gcc >/dev/null || [ ! -f /usr/include/openssl/evp.h ] ||
   [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y --no-install-recommends aapt android-framework-res unzip python3 gcc libc6-dev libssl-dev
fi
exec mvn -B test "$@"
