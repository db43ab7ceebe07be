#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# test ones into target/test-classes) and runs Debian's aapt over the app's and the libraries'
# resources, giving R (target/generated-sources/aapt) and target/aapt/resources.ap_.
set -eu
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars/res" "$t/generated-sources/aapt" "$t/aapt"
mkdir -p "$t/classes" "$t/test-classes" "$t/aars/res" "$t/generated-sources/aapt" "$t/aapt"
res_args=() packages=()
for kind in main test; do
    out=$t/classes; [ "$kind" = test ] && out=$t/test-classes
    for aar in "$t/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar) dir=$t/aars/res/$name
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        [ "$kind" = main ] || continue
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$t/generated-sources/aapt" -F "$t/aapt/resources.ap_"
