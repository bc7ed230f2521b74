#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpack the AARs' classes, run aidl, compile and
# link the resources with aapt2 (ids kept from the committed R.java), and tell Robolectric where they are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res-flat $T/generated-sources/r $T/generated-sources/aidl $T/aar/*/unpacked
for aar in $T/aar/*/*.aar; do
    dir=$(dirname "$aar")/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")
done
mkdir -p $T/classes $T/aar-test-classes $T/test-classes/com/android/tools $T/res-flat $T/generated-sources/r $T/generated-sources/aidl

# The AARs: classes onto the class path (test-only ones apart, for surefire), res into the link, packages with resources into --extra-packages.
packages=()
links=()
for aar in $T/aar/main/unpacked/*/; do
    name=$(basename "$aar")
    [ -f "$aar/classes.jar" ] && (cd $T/classes && jar xf "$OLDPWD/$aar/classes.jar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        aapt2 compile --dir "$aar/res" -o "$T/res-flat/$name.zip"
        links+=(-R "$T/res-flat/$name.zip")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
    fi
done
for aar in $T/aar/test/unpacked/*/; do
    name=$(basename "$aar")
    if [ ! -d "$T/aar/main/unpacked/$name" ] && [ -f "$aar/classes.jar" ]; then
        (cd $T/aar-test-classes && jar xf "$OLDPWD/$aar/classes.jar")
    fi
done

aidl -I src/main/aidl -o $T/generated-sources/aidl $(find src/main/aidl -name '*.aidl')

# Stable ids from the committed R.java, so the linked table holds exactly its ids.
awk '/public static final class/ {type=$5}
     /public static final int/ {sub(";", "", $7); print "com.bradarix.privacy:" type "/" $5 " = " $7}' \
    src/main/java/com/bradarix/privacy/R.java > $T/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $T/app.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --auto-add-overlay "${links[@]}" -R $T/res-flat/app.zip --stable-ids $T/stable-ids.txt \
    --java $T/generated-sources/r --extra-packages "$extra"
# com.bradarix.privacy.R is the committed one.
rm -f $T/generated-sources/r/com/bradarix/privacy/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bradarix.privacy
EOF
