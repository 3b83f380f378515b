#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes their res/ readable for aapt v1, and runs aapt over the app's
# manifest and res with them: R classes into target/generated-sources/r, resources into target/resources.ap_.
set -euo pipefail
base=$1 target=$2 framework=$3 rpackages=$4

unpack() { # $1 folder of .aar files, $2 folder to unpack into
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "$2/$name" ] && continue
    mkdir -p "$2/$name"
    unzip -q -o "$aar" -d "$2/$name"
    if [ -d "$2/$name/res" ]; then
      rm -rf "$2/$name"/res/*-v3[0-9]* "$2/$name"/res/*-v[4-9][0-9]*
      find "$2/$name/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name=("[^"]*")( */)?>#<item type="id" name=\1/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#"@id/#"@+id/#g' \
        -e 's#<dimen name=("[^"]*")>([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name=\1>\2</item>#g'
    fi
  done
}
unpack "$target/aar-files" "$target/aar"
unpack "$target/aar-test-files" "$target/aar-test"

args=() extra="$rpackages"
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra" 2>&1 | grep -v 'entry count inconsistent' || true
test -s "$target/resources.ap_"
# aapt stores no directory entries; add them, as the SDK's packager does, so that the asset manager lists a folder's
# own children.
if [ -d "$base/src/main/assets" ]; then
  (cd "$base/src/main" && find assets -mindepth 1 -type d | sort | python3 -c '
import sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for line in sys.stdin:
        apk.writestr(line.strip() + "/", b"")' "$target/resources.ap_")
fi
