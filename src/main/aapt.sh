#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into target/classes, resources beside them), compiles the
# app's and the libraries' resources into target/resources.ap_ and writes R.java.
set -e
t=target; gen=$t/generated-sources/r; mkdir -p $gen $t/classes
S=""; P=""
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename $f .aar); mkdir -p $d
  unzip -q -o $f 'res/*' AndroidManifest.xml classes.jar -d $d 2>/dev/null || true
  unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  [ -d $d/res ] && S="$S -S $d/res" && sed -i "s/<id name=/<item type=\"id\" name=/" $d/res/values/*.xml 2>/dev/null || true
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package core -J $gen -F $t/resources.ap_ --extra-packages ${P#:}
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=core\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
