#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class output, since Maven puts no AAR
# on a class path; their res/ for aapt), then runs aapt over the app's resources and theirs: R.java
# for each package and the resource package that Robolectric loads (test_config.properties).
# Arguments: AAR dir, classes dir, test classes dir, R.java dir, resource package, framework-res.apk
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 rdir=$4 apk=$5 framework=$6
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$test_classes" "$rdir"
res_args=() packages=()
for aar in "$aars"/main/*/*.aar "$aars"/test/*/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case $aar in
    "$aars"/test/*) [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$test_classes" -x 'META-INF/*'
                    continue ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not take <id name="x"/> in values files.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"} -I "$framework" -J "$rdir" -F "$apk"
mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.meldatec.itangying
PROPS
