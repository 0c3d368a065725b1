#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes into
# target/classes, test-scope ones into target/test-classes), then makes R and the resource apk
# with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar-unpacked target/generated-sources/r target/test-classes/com/android/tools
res=() packages=()
for aar in target/aar/*/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  out=target/classes && [[ $aar == target/aar/test/* ]] && out=target/test-classes
  mkdir -p $out
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zhihmeng.urkeyboard\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
