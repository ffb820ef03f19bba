#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, compiles the app's
# resources with theirs through Debian's aapt2 into R and <build dir>/resources.ap_, and tells
# Robolectric where they are. scripts/stable-ids.txt keeps the attr ids that app/attrs/AttrIds.java
# holds as numbers.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/generated-sources/r $t/generated-test-resources/com/android/tools $t/flat
overlays=()
pkgs=()
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        [ -f "$d/res.flat.zip" ] || aapt2 compile --dir "$d/res" -o "$d/res.flat.zip"
        overlays+=(-R "$d/res.flat.zip")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
rm -f $t/flat/app.zip
aapt2 compile --dir src/main/res -o $t/flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets --auto-add-overlay --no-version-vectors \
    --stable-ids scripts/stable-ids.txt --java $t/generated-sources/r --extra-packages "$extra" \
    "${overlays[@]}" -R $t/flat/app.zip
cat > $t/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.landavel.antiobsession
PROPS
