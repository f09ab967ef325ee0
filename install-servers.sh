#!/usr/bin/env bash
# Installs the language servers that the example and the tests start:
# clangd-19 from Debian's packages, the npm servers from package.json and its lock file.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v clangd-19 >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq clangd-19 >/dev/null
fi
if [ ! -x node_modules/.bin/pyright-langserver ]; then
  npm ci --no-audit --no-fund --ignore-scripts >/dev/null
fi
