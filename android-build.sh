#!/usr/bin/env bash
# Called by Maven at generate-sources: installs Debian's aapt2, framework-res.apk, Tesseract and unzip
# when missing, puts the AARs' classes on the class path and links the resources into R and an APK that
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v tesseract >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/tesseract-ocr/5/tessdata/eng.traineddata ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res tesseract-ocr tesseract-ocr-eng unzip >/dev/null
fi

rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r" "$T/test-aar-classes"
mkdir -p "$T/aar" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-aar-classes" "$T/robolectric-config/com/android/tools"

# Each AAR: classes.jar into the class path (test-only ones apart), res/ compiled for linking.
packages=()
overlays=()
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$T/aars/main/$name.aar" ]; then
        classes="$T/classes"
    else
        classes="$T/test-aar-classes"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$package")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
        overlays+=(-R "$T/flat/$name.zip")
    fi
done

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --java "$T/generated-sources/r" \
    --extra-packages "$extra" --auto-add-overlay "${overlays[@]}" -R "$T/flat/app.zip" \
    -o "$T/resources.ap_"

cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app.evrenor
EOF
