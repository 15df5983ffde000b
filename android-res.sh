#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, or target/test-classes for test ones),
# makes R with Debian's aapt from the app's res and theirs, and tells Robolectric where the app is.
set -e
cd "$(dirname "$0")/target"
res=""
for aar in aar/*/*.aar; do
    dir=aar-x/${aar%.aar}
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=classes
    if [[ $aar == aar/test/* ]]; then out=test-classes; fi
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res="$res -S $dir/res"; fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.onematrimony.mala\n' \
    "$(cd ../src/main && pwd)/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
