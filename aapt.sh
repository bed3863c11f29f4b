#!/usr/bin/env bash
# Unpacks each AAR's classes onto the class path and makes R and the resources .apk with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes generated-sources/r
for f in aars/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "aar/$n"
    for j in "aar/$n/classes.jar" aar/$n/libs/*.jar; do
        [ ! -f "$j" ] || unzip -qo "$j" -d classes
    done
done
res=() pkgs=()
for d in aar/*; do
    case "$d" in aar/androidx.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -J generated-sources/r -F resources.ap_ --extra-packages "$extra"
