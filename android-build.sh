#!/usr/bin/env bash
# Run by Maven (pom.xml): unzips the AARs that Maven copied, puts their classes on the class path and makes
# R for the app and every library with Debian's aapt (BUILD.md).
set -e
if [ "$1" = test ]; then
  for aar in target/test-aars/*/*.aar; do
    d=${aar%.aar}; unzip -qo "$aar" -d "$d"; unzip -qo "$d/classes.jar" -d target/test-classes
  done
  exit 0
fi
res=(); pkgs=()
for aar in target/aars/*/*.aar; do
  d=${aar%.aar}; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
