#!/bin/bash
# Regenerates deps/aar-main/pom.xml and deps/aar-test/pom.xml from tools/main.lock and tools/test.lock
set -euo pipefail
cd "$(dirname "$0")/.."
gen() { # lock artifact
  local deps; deps=$(python3 tools/aarlock.py --pom "tools/$1")
  python3 - "$1" "$2" <<PY
import sys
t=open('tools/aar-module-template.xml').read()
deps=open('/dev/stdin').read() if False else '''$deps'''
print(t.replace('@LOCK@',sys.argv[1]).replace('@ARTIFACT@',sys.argv[2]).replace('@DEPS@',deps), end='')
PY
}
gen main.lock aar-main > deps/aar-main/pom.xml
gen test.lock aar-test > deps/aar-test/pom.xml
echo "generated deps/aar-main/pom.xml ($(grep -c '<dependency>' deps/aar-main/pom.xml) deps), deps/aar-test/pom.xml ($(grep -c '<dependency>' deps/aar-test/pom.xml) deps)"
