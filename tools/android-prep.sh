#!/usr/bin/env bash
# Usage: android-prep.sh <basedir> <build-dir> <app-package>
# Expects <build-dir>/aar-compile.txt and <build-dir>/aar-test.txt (':'-separated AAR paths,
# written by maven-dependency-plugin:build-classpath).
#  1. unzips each AAR into <build-dir>/aar/<groupTail>.<artifactId>/
#  2. unzips classes.jar + libs/*.jar of compile AARs into target/classes, of test AARs into target/test-classes
#  3. aapt: R.java (app + --extra-packages for every library) + resources.ap_ (for Robolectric)
#  4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$1; target=$2; pkg=$3
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aardir=$target/aar
rm -rf "$aardir"; mkdir -p "$aardir" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=(); pkgs=()
unpack() { # <list-file> <classes-dest> <collect-res:0|1>
  local list=$1 dest=$2 collect=$3 aar v a g d j p
  [ -s "$list" ] || return 0
  for aar in $(tr ':' ' ' < "$list"); do
    v=$(dirname "$aar"); a=$(dirname "$v"); g=$(dirname "$a")
    d="$aardir/$(basename "$g").$(basename "$a")"
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$dest"
    done
    if [ "$collect" = 1 ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  return 0
}
unpack "$target/aar-compile.txt" "$target/classes" 1
unpack "$target/aar-test.txt" "$target/test-classes" 0

extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
set +x
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
