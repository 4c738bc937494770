#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles and links the
# resources with aapt2 against Debian's framework-res.apk, keeping the ids of the committed R.java,
# and tells Robolectric where the linked resources are.
set -euo pipefail
export LC_ALL=C
pkg=$1
out=target/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aars" "$out/flat" target/generated-sources/aapt2-r
mkdir -p "$out/aars" "$out/flat" target/classes target/test-classes target/generated-sources/aapt2-r

main_aars=$(tr ':' '\n' < "$out/main-aars.txt")
test_aars=$(tr ':' '\n' < "$out/test-aars.txt" | grep -vxF -f <(echo "$main_aars") || true)

unpack() { # aar, classes folder
    local dir="$out/aars/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$dir"
}

links=() packages=()
# Maven lists the nearest dependency first; aapt2 wants the farthest first (a later -R wins).
for aar in $(echo "$main_aars" | tac); do
    dir=$(unpack "$aar" target/classes)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$out/flat/$(basename "$dir").zip"
        links+=(-R "$out/flat/$(basename "$dir").zip")
    fi
done
for aar in $test_aars; do
    unpack "$aar" target/test-classes > /dev/null
done

aapt2 compile --dir src/main/res -o "$out/flat/app.zip"
sed "s/\${applicationId}/$pkg/g" src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"

# The committed R.java keeps its ids: each `int name = 0x7f...;` in `class type` becomes a stable id.
r_java="src/main/java/${pkg//.//}/R.java"
awk -v pkg="$pkg" '/static final class/ { type = $5 }
    /static int .* = 0x/ { gsub(/;/, ""); print pkg ":" type "/" $4 " = " $6 }' "$r_java" > "$out/stable-ids.txt"

aapt2 link -I "$framework" --manifest "$out/AndroidManifest.xml" -o "$out/resources.ap_" \
    --auto-add-overlay --stable-ids "$out/stable-ids.txt" --java target/generated-sources/aapt2-r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R "$out/flat/app.zip"
rm "target/generated-sources/aapt2-r/${pkg//.//}/R.java"

# Every resource that R.java names and the app defines must have kept its id.
aapt2 dump resources "$out/resources.ap_" |
    sed -n 's/^ *resource \(0x[0-9a-f]*\) \([a-z]*\/[A-Za-z0-9_.]*\).*/'"$pkg"':\2 = \1/p' |
    sort > "$out/linked-ids.txt"
sort "$out/stable-ids.txt" | join -j 1 -o 1.1,1.3,2.3 - <(sort "$out/linked-ids.txt") |
    awk '$2 != $3 { print "id changed: " $0; bad = 1 } END { exit bad }'

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/$out/AndroidManifest.xml
android_custom_package=$pkg
EOF
