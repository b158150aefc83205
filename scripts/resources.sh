#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files, puts their classes on the class path and
# packages the app's res with theirs by aapt, which writes R for the app and for each library.
# Usage: resources.sh PROJECT_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1; framework=$2; target=$base/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir=$target/aar/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    if [ -f "$dir/res/values/values.xml" ]; then
      sed -i 's/<id name=/<item type="id" name=/g' "$dir/res/values/values.xml"
    fi
  done
}
unpack "$target/aar-files" "$target/classes"
[ -d "$target/test-aar-files" ] && unpack "$target/test-aar-files" "$target/test-classes"
res=(); pkgs=()
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
