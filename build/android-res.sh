#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs aapt v1 to make
# R for the app and its libraries and the resource APK that Robolectric loads.
# Usage: android-res.sh <framework-res.apk>   (run from the project root by Maven)
set -euo pipefail
fw="$1"
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/generated-sources/aapt"
resdirs=()
pkgs=(com.raltero.view)
unpack() { # <aar> <classes dir>
  local aar="$1" out="$2" d
  d="$t/aar-x/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'; done
  if [ "$out" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not read these two forms found in some AARs' values
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$t"/aar/*.aar; do [ -f "$aar" ] && unpack "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$t/aar/$(basename "$aar")" ] && unpack "$aar" "$t/test-classes"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${resdirs[@]}" "${assets[@]}" -J "$t/generated-sources/aapt" \
  --extra-packages "$extra" -F "$t/resources.ap_"
