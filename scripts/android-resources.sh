#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, puts their classes into target/classes, runs aapt over the app's and the
# libraries' resources, and writes the Robolectric test config that points at the result.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/generated-res/values" "$target/assets"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    # aapt (v1) knows ids only as <item type="id">
    sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values/values.xml 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# R$string.java is the record of the string ids: each string that a resource defines keeps its id.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  defined=$(cat "$base"/src/main/res/values*/*.xml "$target"/aar/*/res/values*/*.xml 2>/dev/null \
    | grep -o '<string name="[^"]*"' | sed 's/.*name="//; s/"$//' | sort -u)
  grep -o 'int [A-Za-z0-9_]* = [0-9]*' "$base/src/main/java/com/tencent/app/ocr/R\$string.java" \
    | while read -r _ name _ id; do
        if grep -qx "$name" <<<"$defined"; then
          printf '  <public type="string" name="%s" id="0x%x"/>\n' "$name" "$id"
        fi
      done
  echo '</resources>'
} > "$target/generated-res/values/public.xml"

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$target/generated-res" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -A "$target/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.tencent.app.ocr
EOF
