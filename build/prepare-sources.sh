#!/usr/bin/env bash
# Run by the app module in generate-sources.
# 1. Copies the packages listed in build/packages.d/*.txt from src/main/java to target/selected-src:
#    a line "dir" takes the folder with its subfolders, "dir/*" only the files directly in it,
#    "dir/File.java" that file.
# 2. Makes R.java and the resource apk with aapt from src/main/res and the AARs' res.
# 3. Tells Robolectric where the resource apk and the manifest are.
set -euo pipefail
root=$1
target=$2
src=$root/src/main/java
sel=$target/selected-src
rm -rf "$sel" && mkdir -p "$sel"
while read -r line; do
    line=${line%%#*}
    line=$(echo "$line" | xargs)
    [ -n "$line" ] || continue
    if [[ $line == */\* ]]; then
        dir=${line%/\*}
        mkdir -p "$sel/$dir"
        find "$src/$dir" -maxdepth 1 -type f -exec cp {} "$sel/$dir/" \;
    else
        if [ -f "$src/$line" ]; then
            mkdir -p "$sel/$(dirname "$line")"
            cp "$src/$line" "$sel/$line"
        else
            mkdir -p "$sel/$line"
            cp -r "$src/$line/." "$sel/$line/"
        fi
    fi
done < <(cat "$root"/build/packages.d/*.txt)

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aar_res=$root/aars/target/aar-res
args=()
extra=()
if [ -f "$aar_res/packages" ]; then
    while read -r dir pkg; do
        args+=(-S "$dir")
        extra+=("$pkg")
    done < "$aar_res/packages"
fi
extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then
    extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi
assets_arg=()
[ -d "$root/src/main/assets" ] && assets_arg=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" "${extra_arg[@]}" "${assets_arg[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

props=$target/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.alvabex.tv.cast
PROPS
