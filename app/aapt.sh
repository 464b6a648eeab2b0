#!/bin/bash
# Packages the app's and the libraries' resources with Debian's aapt2, linking against Debian's
# framework-res.apk (Android 10, API 29); ids that the committed R.java files give are pinned by
# app/stable-ids.txt.
# In:  src/main/AndroidManifest.xml, src/main/res, deps/aar-main/target/aars/*, deps/aar-test/target/aars/*
# Out: app/target/resources.ap_ (read by Robolectric through test_config.properties) and
#      app/target/generated-sources/r/**/R.java for every library package. The tool's own copies of the
#      committed R classes (com.welrolin.tv.R, coil.base.R) are removed: the committed ones are compiled.
set -euo pipefail
APP=$(cd "$(dirname "$0")" && pwd)
ROOT="$APP/.."
TOOLS="$ROOT/tools"
OUT="$APP/target"
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$OUT"
# the attrs the API 29 framework knows (to spot the newer ones the AARs use)
FW_ATTRS="$OUT/framework-attrs.txt"
[ -s "$FW_ATTRS" ] || aapt dump resources "$FW" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$FW_ATTRS"

LIBRES="$OUT/aar-res"   # patched copies of the AARs' res/ (see tools/aapt_compat.py)
rm -rf "$LIBRES"; mkdir -p "$LIBRES"
libs=(); pkgs=()
for d in "$ROOT"/deps/aar-main/target/aars/* "$ROOT"/deps/aar-test/target/aars/*; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$LIBRES/$n"; libs+=("$LIBRES/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
python3 "$TOOLS/aapt_compat.py" prep "$LIBRES" "$FW_ATTRS" "$OUT/aapt-removed.json"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
# the API 29 framework lacks android:dataExtractionRules (API 31): link a copy of the manifest without it
# (Robolectric reads the manifest itself, attribute included)
MANIFEST="$OUT/aapt-manifest.xml"
sed 's#android:dataExtractionRules="[^"]*"##' "$ROOT/src/main/AndroidManifest.xml" > "$MANIFEST"
FLAT="$OUT/aapt2-flat"; rm -rf "$FLAT"; mkdir -p "$FLAT"
overlays=()
for l in "${libs[@]}"; do
  aapt2 compile --dir "$l" -o "$FLAT/$(basename "$l").zip"; overlays+=(-R "$FLAT/$(basename "$l").zip")
done
aapt2 compile --dir "$ROOT/src/main/res" -o "$FLAT/app.zip"
# libraries as overlays in order, the app's res last (highest priority)
aapt2 link -o "$OUT/resources.ap_" -I "$FW" --manifest "$MANIFEST" \
  --auto-add-overlay "${overlays[@]}" -R "$FLAT/app.zip" --stable-ids "$APP/stable-ids.txt" \
  --emit-ids "$OUT/resource-ids.txt" --java "$GEN" --extra-packages "$extra"
python3 "$TOOLS/aapt_compat.py" fixr "$GEN" "$OUT/aapt-removed.json"
rm -f "$GEN/com/welrolin/tv/R.java" "$GEN/coil/base/R.java"
echo "aapt2: $OUT/resources.ap_ and $(find "$GEN" -name R.java | wc -l) R.java files"
