#!/bin/sh
# Usage: sh android-res.sh <build dir>   (run by exec-maven-plugin in generate-sources,
# from the project folder, after maven-dependency-plugin copied the AARs into
# <build dir>/aar/main (compile scope) and <build dir>/aar/test (test scope)).
# 1. unpacks each AAR and extracts its classes.jar into classes/ (main) or test-classes/ (test),
# 2. runs aapt: R.java for the app and every library package -> generated-sources/r,
#    binary resources -> resources.ap_,
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -eu
T=$(mkdir -p "$1" && cd "$1" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
PKGS=""
set -- -S src/main/res
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar"); fi
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then set -- "$@" -S "$dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" -I "$FRAMEWORK" \
  --extra-packages "${PKGS#:}" -J "$GEN" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.hes.press.sport
PROPS
