#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the aars, makes R and the resource table with
# Debian's aapt, and compiles the ApkPatchLibrary stand-in (stubs/jni) for java.library.path.
set -euo pipefail
target=$1 javahome=$2
res=() pkgs=(com.wellavia.apkandpatch)
for kind in aar aar-test; do
  classes=$target/classes
  [ "$kind" = aar-test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar")
    [ "$kind" = aar-test ] && [ -e "$target/aar/$name" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ "$kind" = aar ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r" "$target/native"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package com.pelratro.lab --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
gcc -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libApkPatchLibrary.so" stubs/jni/ApkPatchLibrary.c
