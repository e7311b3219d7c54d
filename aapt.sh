#!/usr/bin/env bash
# Links the app's, Capacitor's and the AARs' resources with Debian's aapt into the libraries' R
# classes and a resources apk for Robolectric, and puts the AARs' classes on the class path.
set -euo pipefail
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
for file in target/aar/*.aar; do
    aar=${file%.aar}
    unzip -qo $file -d $aar
    if [ -d $aar/res ]; then
        res+=(-S $aar/res)
        # Debian's aapt knows ids only in the older <item type="id"> form.
        find $aar/res -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/' {} +
    fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml)
    unzip -qo $aar/classes.jar -d target/classes
done
mkdir -p target/generated-sources/r target/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages $packages \
    -J target/generated-sources/r -F target/resources.apk
# The committed R keeps the app's own ids.
rm target/generated-sources/r/com/belvora/ilognote/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
    "$PWD/target/resources.apk" "$PWD/src/main/AndroidManifest.xml" "$PWD/$cap/assets" \
    > target/classes/com/android/tools/test_config.properties
