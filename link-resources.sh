#!/bin/bash
# Unpacks the AARs' classes; links all resources into app.apk and R classes.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
rm -rf aar flat && mkdir -p aar flat classes/com/android/tools
for a in $(sed -n 's/^[^#]*=//p' aars.properties); do
  n=$(basename $a .aar)
  unzip -qo $a -d aar/$n
  unzip -qo aar/$n/classes.jar -d classes
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/$n/AndroidManifest.xml)
  [ -d aar/$n/res ] && aapt2 compile --dir aar/$n/res -o flat/$n.zip && libs="$libs flat/$n.zip"
done
aapt2 compile --dir $cap/res -o flat/capacitor.zip
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -o app.apk -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
  -A $cap/assets --java generated-sources/r --custom-package com.getcapacitor.android --extra-packages ${pkgs#:} \
  --warn-manifest-validation --auto-add-overlay $libs flat/capacitor.zip -R flat/app.zip
printf 'android_resource_apk=%s/app.apk\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' $PWD $PWD \
  > classes/com/android/tools/test_config.properties
