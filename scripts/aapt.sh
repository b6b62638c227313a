#!/usr/bin/env bash
# Unpacks each .aar dependency (classes into target/classes) and runs aapt: R for the app and each library package,
# and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(); pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        if [ -f "$dir/classes.jar" ]; then (cd $t/classes && jar xf "$OLDPWD/$dir/classes.jar"); fi
        rm -rf $t/classes/META-INF
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != com.melderia.android ] && pkgs+=("$pkg")
    case "$pkg" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
