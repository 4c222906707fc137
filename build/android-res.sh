#!/usr/bin/env bash
# Usage: android-res.sh BASEDIR BUILDDIR [EXTRA_OWN_PACKAGE...]
# Called by exec-maven-plugin in generate-sources. Unpacks the AARs that maven-dependency-plugin
# copied to BUILDDIR/aar/{main,test}, puts their classes into BUILDDIR/classes (main) or
# BUILDDIR/test-classes (test), runs aapt over the app's res + every AAR's res/assets, and
# writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
base=$1 out=$2; shift 2
fw=/usr/share/android-framework-res/framework-res.apk
x=$out/aar-unpacked gen=$out/generated-sources/r
app_manifest=$base/src/main/AndroidManifest.xml manifest=$out/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg=$(pkg_of "$app_manifest")
# naive manifest merge: library <uses-permission> and <application> children go into the app manifest
lib_perms() { awk '/<uses-permission/,/>/' "$1"; }
lib_components() { awk '/<\/application>/{b=0} b{print} /<application/{a=1} a&&/>/{a=0; if (!/\/>/) b=1}' "$1"; }
rm -rf "$x" "$gen"; mkdir -p "$x" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S "$base/src/main/res") assets=() pkgs=("$@") perms=$x/perms.xml comps=$x/components.xml
: > "$perms"; : > "$comps"
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
for scope in main test; do
  if [ $scope = main ]; then dest=$out/classes; else dest=$out/test-classes; fi
  for f in "$out/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$x/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    if [ $scope = test ]; then continue; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -n "$(find "$d/assets" -type f 2>/dev/null | head -n1)" ]; then assets+=(-A "$d/assets"); fi
    # library code references its own R class only if it has resources (non-empty R.txt)
    if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
    lib_perms "$d/AndroidManifest.xml" >> "$perms"; lib_components "$d/AndroidManifest.xml" >> "$comps"
  done
done
sed -i -E 's/[[:space:]]+tools:[A-Za-z]+="[^"]*"//g; s/\$\{applicationId\}/'"$app_pkg"'/g' "$perms" "$comps"
awk -v P="$perms" -v C="$comps" '
  /<application/ && !p { while ((getline l < P) > 0) if (!seen[l]++) print l; p=1 }
  /<\/application>/ { while ((getline l < C) > 0) print l }
  { print }' "$app_manifest" > "$manifest"
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd:)
aapt package -f -m --auto-add-overlay -I "$fw" -M "$manifest" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$gen" -F "$out/resources.apk"
# the first commit keeps its own Manifest class
rm -f "$gen/${app_pkg//.//}/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.apk
android_custom_package=$app_pkg
PROPS
