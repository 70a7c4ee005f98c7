#!/usr/bin/env bash
# Puts the AARs that copy-dependencies left in target/aars on the class path (classes.jar and
# libs/*.jar into target/classes, test-scope ones into target/test-classes), then runs Debian's aapt
# over src/main/res and the libraries' res: R.java for the app and each library package, and
# target/resources.ap_ with the test_config.properties that Robolectric reads.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
gen=$t/generated-sources/r
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$gen"
res=()
pkgs=()
for aar in "$t"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  dir=$t/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    # aapt 1 reads no aapt2 <id name="x"/>
    [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    touch "$dir/.unpacked"
  fi
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# The stand-ins' own resources (stubs/res), with an R for each stand-in package that reads them
if [ -d "$top/stubs/res" ]; then
  res+=(-S "$top/stubs/res")
  pkgs+=(com.hjq.bar)
fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.telvinix.yibankeji
PROPS
