#!/bin/bash
# Build step run by Maven (generate-sources): puts the AAR dependencies' classes on the class paths,
# generates R for the app and every library package with Debian's aapt, packs the resources apk
# and writes Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/x"
RES=(-S src/main/res)
PKGS=(com.alvetor.starterrecylerview)
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in "$T"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar/x/$(basename "$aar" .aar)
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$dest"
    for j in "$x"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
    [ $kind = main ] || continue
    if [ -d "$x/res" ]; then
      { grep -rlE '<id name=' "$x/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
      RES+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
      p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ "$p" != androidx.cardview ] && PKGS+=("$p")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" "${RES[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=hu.sytalin.doculex
PROPS
