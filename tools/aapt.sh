#!/bin/bash
# Resources with Debian's aapt (aapt1, Android 10).
# usage: aapt.sh TARGET_DIR SRC_DIR [FRAMEWORK]   (run from the project basedir)
#  - copy of every AAR's res/ into target/res-libs/<aar>/, rewritten for aapt1 (tools/fixres.py)
#  - app R.java (aapt -J) + one R.java per library package from its R.txt (tools/genr.py), into SRC_DIR
#  - -S order: app res first (aapt1: the first match, left to right, wins), then AARs
#    (tools/res-order.txt, if present, lists AAR folder names to put first; else alphabetical)
#  - target/resources.ap_ (resources.arsc + compiled XML + manifest) for Robolectric
#  - target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
T="$(cd "$1" && pwd)"          # target dir
SRC="$2"                       # where R.java goes (the compiled source dir)
B="$(pwd)"                     # project basedir
# framework resources to link against: android-all 14 (API 34) by default (aapt1 reads its
# resources.arsc; android-all 15's it cannot), or Debian's framework-res.apk (API 29) with filtering
FW="${3:-/usr/share/android-framework-res/framework-res.apk}"
API29=""; case "$FW" in *framework-res.apk) API29="--api29";; esac
APP_PKG=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

rm -rf "$T/res-libs"; mkdir -p "$T/res-libs"
RES_ARGS=(-S "$B/src/main/res")
PKGS=()
# consumer-first order: AARs listed in tools/res-order.txt first (highest priority), then the rest
ORDER=$( { [ -f "$B/tools/res-order.txt" ] && grep -v '^#' "$B/tools/res-order.txt" || true; ls "$T/aars"; } | awk 'NF && !seen[$0]++')
for name in $ORDER; do
  d="$T/aars/$name"
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  out="$T/res-libs/$name"
  mkdir -p "$out"
  for q in "$d"/res/*; do
    qn=$(basename "$q")
    # against API 29: drop folders qualified -v30 and up (they use API 30+ attributes/colors)
    if [ -n "$API29" ] && [[ "$qn" =~ -v([0-9]+)$ ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
    cp -r "$q" "$out/"
  done
  # aapt2-only syntax and API 30+ attributes -> aapt1 form
  python3 "$B/tools/fixres.py" "$out" $API29
  RES_ARGS+=(-S "$out")
done
# library R classes need every AAR with a non-empty R.txt, resources or not
for d in "$T"/aars/*/; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg=${d%/}/R.txt"); fi
done
mkdir -p "$SRC" "$T/aapt"
echo "aapt: ${#RES_ARGS[@]} res args, ${#PKGS[@]} library R classes"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FW" --min-sdk-version 21 --target-sdk-version 35 \
  -J "$SRC" --output-text-symbols "$T/aapt" \
  --extra-packages "$(grep -v '^#' "$B/tools/r-packages.txt" | paste -sd:)" \
  -F "$T/resources.ap_"
python3 "$B/tools/genr.py" "$T/aapt/R.txt" "$SRC" "${PKGS[@]}"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
