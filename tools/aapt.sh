#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs that Maven copied into target/aar, puts their classes
# into target/classes, and runs Debian's aapt over src/main/res and the AARs' res to make R and target/resources.ap_.
# OUT (default target) lets a check run build into another folder.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${OUT:-target}
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
pkgs=()
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        values="$dir/res/values/values.xml"
        if [ -f "$values" ]; then
            # aapt 1 knows API 29: drop android:lStar, write <id> as <item type="id">, no format on android: attrs
            sed -i -e '/android:lStar/d' \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/\(<attr\) format="[^"]*" \(name="android:[^"]*"\)/\1 \2/g' \
                -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' "$values"
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$pkg" != "androidx.cardview" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
# Robolectric's binary resource mode reads this from the test class path
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.gh.housecar
EOF
