#!/bin/bash
# Re-resolves tools/roots-main.txt + tools/roots-test.txt (group:artifact:version per line) the Gradle way
# (tools/aarlock.py), writes tools/main.lock and tools/test.lock (test = what the test roots add; a version
# that the test roots raise is raised in main.lock too) and regenerates aar-main/pom.xml and aar-test/pom.xml.
set -euo pipefail
cd "$(dirname "$0")"
python3 aarlock.py $(cat roots-main.txt roots-test.txt | grep -v "^#") > all.lock 2> relock.log || { cat relock.log; exit 1; }
python3 aarlock.py $(grep -v "^#" roots-main.txt) > main-only.lock 2>> relock.log
if grep -q MISSING all.lock; then echo "not served:"; grep MISSING all.lock; exit 1; fi
python3 - <<'PY'
ga = lambda l: tuple(l.split(':')[:2])
main = {ga(l) for l in open('main-only.lock') if l.strip()}
alls = [l.strip() for l in open('all.lock') if l.strip()]
open('main.lock', 'w').write('\n'.join(l for l in alls if ga(l) in main) + '\n')
open('test.lock', 'w').write('\n'.join(l for l in alls if ga(l) not in main) + '\n')
PY
rm -f main-only.lock all.lock
./gen-aar-modules.sh
