#!/usr/bin/env bash
# Unpacks each .aar dependency (classes into target/classes) and runs aapt: R for the app and each library package,
# and target/resources.ap_ for Robolectric. Works in the module directory given as its argument (default: the root module).
set -euo pipefail
cd "${1:-$(dirname "$0")/..}"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(); pkgs=(); assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# androidx res only where no android.support twin comes in beside it: aapt refuses the twins' attributes of the same
# names, and R of the androidx packages is then made from the twin's resources
twins=$(ls $t/aar/support-compat-*.aar 2>/dev/null || true)
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        if [ -f "$dir/classes.jar" ]; then (cd $t/classes && jar xf "$OLDPWD/$dir/classes.jar"); fi
        rm -rf $t/classes/META-INF
        # newer aars' values that aapt (v1) refuses: <id name=..> and formats given to android: attributes
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        fi
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != com.melderia.android ] && pkgs+=("$pkg")
    case "$pkg" in androidx.*) [ -n "$twins" ] && continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
