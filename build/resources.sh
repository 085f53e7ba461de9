#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aars (classes into
# target/classes; test-only ones into target/test-classes), merges their resources with the app's through
# Debian's aapt 1 into R classes and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
gen=$t/generated-sources/r
rm -rf "$t/aar-res" "$gen"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$gen"

unpack() { # aar, class dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$1" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither <id name=".."/> in value files nor the API 31 attribute android:lStar
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
    { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"/d'
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

res_dirs=() packages=()
for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aars/$(basename "$aar")" ] && unpack "$aar" "$t/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}"):com.hihonor.uikit.hwrecyclerview:com.hihonor.uikit.hwseekbar:com.hihonor.uikit.hwbutton
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_dirs[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --custom-package com.hihonor.desktop.systemui --extra-packages "$extra"

# the stand-in of the device framework's resource package (package id 2, its ids kept as the code reads them)
aapt2 compile --dir "$base/stubs/oem-res/res" -o "$t/oem-res.zip"
aapt2 link --package-id 0x02 --allow-reserved-package-id --stable-ids "$base/stubs/oem-res/ids.txt" \
  -I /usr/share/android-framework-res/framework-res.apk --manifest "$base/stubs/oem-res/AndroidManifest.xml" \
  -o "$t/oem-res.apk" "$t/oem-res.zip"

# core's ColorStateListItem reads android:lStar by this index; aapt dropped it with the attribute
{ grep -rl 'ColorStateListItem_lStar' "$gen" || true; } | xargs -r sed -i -E \
  's/^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1\n        public static final int ColorStateListItem_android_lStar = \3;/'

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.hihonor.desktop.systemui
PROPS
