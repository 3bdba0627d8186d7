#!/usr/bin/env bash
# Unpacks the AARs given as arguments into target/aar, puts their classes in target/classes, and
# makes R.java for the app and each AAR package plus the resources apk that Robolectric reads.
set -e
t=$PWD/target
rm -rf "$t/aar" "$t/gen"
mkdir -p "$t/classes" "$t/gen" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$@"; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
    done
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        # aapt v1 reads ids written by aapt2 only in their <item type="id"> form.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/gen" -F "$t/app.ap_"
echo "android_resource_apk=$t/app.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
