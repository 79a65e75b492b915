#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into this module's output, their res for aapt) and
# runs Debian's aapt, which writes R.java for the app, each library and the packages whose sources
# read R from their own package, and the resource APK that Robolectric loads.
set -eu
src=../src/main; aars=target/aar; out=target/classes; rdir=target/generated-sources/r
mkdir -p "$out/com/android/tools" "$rdir"
args=(); pkgs=(com.calterio.video com.calterio.web.image com.calterio.arsenal.core com.calterio.feedback.lib
  com.calterio.component.common)
for f in "$aars"/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  for l in "$d"/libs/*.jar; do if [ -f "$l" ]; then unzip -qo "$l" -d "$out" -x 'META-INF/*'; fi; done
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
assets=(); if [ -d "$src/assets" ]; then assets=(-A "$src/assets"); fi
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$rdir" -F target/resources.ap_
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$src/AndroidManifest.xml")
android_resource_apk=$(realpath target/resources.ap_)
android_custom_package=com.velmetia.video
PROPS
