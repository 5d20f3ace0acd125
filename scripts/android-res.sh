#!/usr/bin/env bash
# Compiles and links the Android resources of the app and its AARs with aapt2, puts the AARs' classes on the
# class path and tells Robolectric where the linked resources are (see README). Called by Maven (pom.xml).
set -euo pipefail
AAPT2="${1:-aapt2}"
cd "$(dirname "$0")/.."
T=target
PKG=com.evlavan.SmartNotepad
rm -rf $T/aar $T/res $T/generated-sources/r $T/resources.ap_
mkdir -p $T/aar $T/res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# The AARs: classes onto the class path, resources compiled, packages for their R classes.
LIBS=() PACKAGES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$T/aar/$name"
  for jar in "$T/aar/$name"/classes.jar "$T/aar/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
  done
  if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
    "$AAPT2" compile --dir "$T/aar/$name/res" -o "$T/res/$name.zip"
    LIBS+=(-R "$T/res/$name.zip")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done

# The framework table for -I: android-all 14's resources.arsc and manifest, stored.
rm -rf $T/framework/x && mkdir -p $T/framework/x
unzip -q -o $T/framework/android-all-14-*.jar resources.arsc AndroidManifest.xml -d $T/framework/x
(cd $T/framework/x && rm -f ../framework.zip && zip -q -0 ../framework.zip resources.arsc AndroidManifest.xml)

# Stable ids: every resource keeps the value that R.java gives it.
awk '/public static final class /{ t=$5 } /public static int /{ if (t != "styleable") { v=$6; sub(";", "", v); n=$4;
  printf "'$PKG':%s/%s = 0x%x\n", t, n, v } }' src/main/java/com/evlavan/SmartNotepad/R.java > $T/res/stable-ids.txt

"$AAPT2" compile --dir src/main/res -o $T/res/app.zip
"$AAPT2" link -I $T/framework/framework.zip --manifest src/main/AndroidManifest.xml -o $T/resources.ap_ \
  --auto-add-overlay --warn-manifest-validation --non-final-ids --stable-ids $T/res/stable-ids.txt --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" "${LIBS[@]}" $T/res/app.zip 2>&1 | grep -v "Unknown chunk type '200'" || true
[ -f $T/resources.ap_ ] || { echo "aapt2 link failed" >&2; exit 1; }
# The app's own R.java is its source; the generated one goes.
rm -f $T/generated-sources/r/com/evlavan/SmartNotepad/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
PROPS
