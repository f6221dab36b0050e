#!/bin/bash
# Links the app's and the AARs' resources with Debian's aapt: R classes for the app, for every
# library package (the AARs' and the code's own, listed in build/r-packages.txt) and the resource
# APK that Robolectric reads. Usage: aapt.sh BUILD_DIR
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/generated-sources/r
# The AARs' classes are kept apart, and target/classes starts from them on every build, so that no
# class compiled by an earlier build from a source since left out is seen again.
[ -d $T/aar-classes ] || rm -rf $T/aar
mkdir -p $T/aar-classes
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d "$T/aar/$n" ] || [ "$a" -nt "$T/aar/$n" ]; then
    rm -rf "$T/aar/$n"; mkdir -p "$T/aar/$n"
    unzip -q -o "$a" -d "$T/aar/$n" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' 2>/dev/null || true
    [ -f "$T/aar/$n/classes.jar" ] && unzip -q -o "$T/aar/$n/classes.jar" -d $T/aar-classes -x 'META-INF/*'
    # kotlinc finds the top-level (extension) functions of an AAR only through its .kotlin_module
    [ -f "$T/aar/$n/classes.jar" ] && unzip -q -o "$T/aar/$n/classes.jar" -d $T/aar-classes 'META-INF/*.kotlin_module' 2>/dev/null || true
    for j in "$T/aar/$n"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes -x 'META-INF/*'; done
    # aapt 1 reads only the older resource syntax and knows the framework up to API 29
    rm -rf "$T/aar/$n"/res/*-v3[0-9]* "$T/aar/$n"/res/*-v3[0-9]
    python3 build/fixres.py "$T/aar/$n"
  fi
done
rm -rf $T/classes; mkdir -p $T/classes; cp -a $T/aar-classes/. $T/classes/
res=(); pk=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && pk+=("$p")
done
while read -r p; do p=${p%%#*}; p=$(echo $p); [ -n "$p" ] && pk+=("$p"); done < build/r-packages.txt
extra=$(IFS=:; echo "${pk[*]}")
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quabezo
P
# android:lStar (API 31) is unknown to the API 29 framework that aapt links against: it was renamed lStar above, and the
# generated R classes get back the name that the libraries' code reads
find $T/generated-sources/r -name R.java -exec sed -i -E 's/public static (final )?int ([A-Za-z_]+)_lStar ?= ?([^;]+);/&\n    public static \1int \2_android_lStar = \3;/' {} +
