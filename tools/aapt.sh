#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AAR libraries that
# maven-dependency-plugin copied to target/aars (and target/test-aars), puts their classes into target/classes,
# and runs Debian's aapt (v1) over the app's and the libraries' resources. It writes the
# R classes to target/generated-sources/r, the resource apk target/taxidriver.ap_ and the
# Robolectric test_config.properties that points at them.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
packages=(elletra.taxipr.viewer elletra.taxidriver.viewer org.osmdroid.library)
res=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 and the API 29 framework: older id syntax, no API 31 attribute.
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [[ " ${packages[*]} " == *" $p "* || $p == androidx.recyclerview ]] || packages+=("$p")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-classes.
for aar in "$t"/test-aars/*.aar; do
  if [ ! -f "$t/aars/$(basename "$aar")" ] && unzip -q -o "$aar" classes.jar -d "$t/test-aar"; then
    unzip -q -o "$t/test-aar/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/taxidriver.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/taxidriver.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=elletra.taxidriver
PROPS
