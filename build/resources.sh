#!/usr/bin/env bash
# Unpacks the support AARs onto the class path and makes R.java and the binary
# resource table (target/resources.ap_), with the assets that library jars carry,
# that Robolectric loads.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
mkdir -p "$t/classes/com/android/tools" "$t/generated-sources/r" "$t/none"
res=(-S "$top/src/main/res")
pkgs=()
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes"; fi
    touch "$d.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
if [ -d "$t/jar-assets/assets" ]; then assets=(-A "$t/jar-assets/assets"); fi
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.brabera.zaishengzhan
P
