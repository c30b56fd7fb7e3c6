#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts their classes on the class path,
# has aapt make R and the resource package from the app's and the libraries' res/, writes the
# config Robolectric reads, and makes the local server's certificate.
set -euo pipefail
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk

res_args=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"
for file in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    rm -rf "${file%.aar}" && unzip -qo "$file" -d "${file%.aar}"
done
for aar in "$target"/aars/*/; do
    (cd "$target/classes" && unzip -qo "$aar/classes.jar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/test-aars/*/; do
    (cd "$target/test-classes" && unzip -qo "$aar/classes.jar")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.calvilio.news
PROPS

if [ ! -f "$target/localserver.jks" ]; then
    san=$(awk '/^127/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
    keytool -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localserver \
        -ext "SAN=$san" -keystore "$target/localserver.jks" -storetype PKCS12 \
        -storepass changeit -keypass changeit -noprompt
fi
