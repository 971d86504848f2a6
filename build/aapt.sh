#!/bin/sh
# Unpacks every AAR that Maven copied to target/aars: its classes go to target/classes (so javac
# and surefire see them), its resources to aapt, which makes R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
res=""
for aar in target/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
    --extra-packages android.support.v7.appcompat -J target/generated-sources/r -F target/resources.ap_
