#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes on the class paths and links the app's resources with theirs
# through Debian's aapt, which writes R.java and target/app.ap_ for Robolectric.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
res_dirs=(-S src/main/res)
packages=()
for scope in main test; do
    for aar in "$target"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        classes="$target/classes"
        [ "$scope" = test ] && classes="$target/test-classes"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt1 does not know the <id name="x"/> shorthand.
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
            res_dirs+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
if ! out=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
        "${res_dirs[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_" 2>&1); then
    echo "$out" >&2
    exit 1
fi
