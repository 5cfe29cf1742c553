#!/bin/bash
# Puts the unpacked AARs' classes on the class path (target/classes) and makes R and the
# resource package with Debian's aapt, for the app and for each library that has resources.
set -e
base="$1"; target="$2"
fw=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"; out="$target/classes"; res="$target/generated-test-resources"
mkdir -p "$gen" "$out" "$res/com/android/tools" "$target/aar"
resdirs=(); packages=()
for a in "$target"/aar/*.aar; do
  d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" >/dev/null 2>&1 || true
  [ -f "$d/classes.jar" ] && { (cd "$out" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null) || [ $? -eq 11 ]; }
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && { (cd "$out" && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null) || [ $? -eq 11 ]; }; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$fw" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -A "$base/src/main/assets" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$res/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
