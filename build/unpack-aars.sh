#!/usr/bin/env bash
# Unpacks every AAR that the aars module copied: classes.jar into target/classes, res/ into
# target/aar-res/<name>/res, and writes target/aar-res/packages (one "<res dir> <package>" line each).
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar-res"
: > "$target/aar-res/packages"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        echo "$dir/res $pkg" >> "$target/aar-res/packages"
    fi
done
rm -rf "$target/classes/META-INF"
