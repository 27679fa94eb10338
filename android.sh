#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, test-only ones into
# target/test-aar-classes) and runs aapt: R classes into target/generated-sources/r, resources into
# target/resources.ap_ (Robolectric reads it through test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r
for aar in $(find $T/aars -name '*.aar' | sort); do
    dir=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in */androidx/test/*) out=$T/test-aar-classes ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
done
ap=$T/resources.ap_
if [ -f $ap ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $ap | head -1)" ]; then
    exit 0
fi
res=(-S src/main/res)
for lib in design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-compat glide; do
    res+=(-S "$(ls -d $T/aar/*/ | grep "/[^/]*-$lib-[0-9][^/]*/$" | head -1)res")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition:android.support.coordinatorlayout:android.support.compat:com.bumptech.glide \
    -J $T/generated-sources/r -F $ap
