#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every .aar to target/aar/<groupId>.<artifactId>.aar. It
#  1. unzips each AAR to target/aar/<groupId>.<artifactId>/ (patching res/ for aapt v1)
#  2. extracts each AAR's classes.jar + libs/*.jar into target/classes
#     (target/classes is on Maven's compile and test classpath)
#  3. runs Debian's aapt (v1) on res/ + every AAR res/ against the API 29 framework:
#     R.java with final ids for the app package and every AAR package -> target/generated-sources/r
#     compiled resources + binary manifest + assets -> target/resources.ap_
#  4. writes com/android/tools/test_config.properties (Robolectric binary resources)
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=co.com.solrenex
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
T=$PWD/target
GEN=$T/generated-sources/r
CFG=$T/generated-test-resources/robolectric/com/android/tools
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG" "$T/classes"

res_args=(-S src/main/res)
asset_args=()
pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 can't read <id name=x/> (aapt2 syntax) nor a format on android: attrs
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      # aapt v1 can't forward-reference ids: "@id/x" -> "@+id/x" outside values/
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  --custom-package "$APP_PKG" --extra-packages "$extra" \
  -J "$GEN" -F "$T/resources.ap_"

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
