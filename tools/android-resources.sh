#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test} and puts
#    their classes on the class path by extracting classes.jar and libs/*.jar into target/classes
#    (main) or target/test-classes (test scope);
# 2. runs Debian's aapt (v1, Android 10) over the app's res/ plus every AAR's res/ to generate
#    R.java for the app and the library packages, and a resource apk that Robolectric loads.
#
# usage: android-resources.sh <basedir> <build-dir> [R packages not to generate, colon-separated]
#                             [the app's own further R packages, colon-separated]
set -euo pipefail

base=$1
target=$2
exclude=":${3:-}:"
own=${4:-}

framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  echo "android-resources.sh: needs Debian's aapt, android-framework-res and unzip:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

aars=$target/aar                     # one folder per unpacked AAR
out=$target/aapt                     # AndroidManifest.xml, assets/, resources.ap_
gen=$target/generated-sources/aapt   # R.java files (a source root, see build-helper in pom.xml)

rm -rf "$aars" "$out" "$gen"
mkdir -p "$aars" "$out/assets" "$gen" "$target/classes" "$target/test-classes"
shopt -s nullglob

# 1. unpack
unpack() { # <folder of .aar files> <classes output folder>
  local f d j
  for f in "$1"/*.aar; do
    d=$aars/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
    if [ -d "$d/res" ]; then
      # aapt2-only syntax that aapt v1 rejects, rewritten:
      #  <id name="x"/> -> <item type="id" name="x"/>      ("Found tag id where item is expected")
      #  <attr format="dimension" name="android:translationX"/> inside a declare-styleable
      #    -> no format                     ("Attribute "android:translationX" has already been defined")
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"#\1#g' {} +
      #  "@id/x" used above the "@+id/x" that defines it -> "@+id/x"
      #                                      ("No resource found that matches the given name")
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
}
unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

# 2. aapt: the app's res first (first match wins), then every library's res (--auto-add-overlay)
res_args=(-S "$base/src/main/res")
packages=()
if [ -n "$own" ]; then IFS=: read -r -a packages <<<"$own"; fi
for f in "$target"/aar-files/main/*.aar; do
  d=$aars/$(basename "$f" .aar)
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$out/assets/"; fi
  # an R class for each library that has resources (a non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case $exclude in
      *":$pkg:"*) echo "aapt: no R for $pkg (excluded)" ;;
      *) packages+=("$pkg") ;;
    esac
  fi
done
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$out/assets/"; fi

# the manifest: the app's own, used as the merged one (aapt v1 merges no library manifests)
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"

extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  -A "$out/assets" \
  -J "$gen" \
  "${extra_args[@]}" \
  -F "$out/resources.ap_"
echo "aapt: R.java for the app and ${#packages[@]} library packages, $out/resources.ap_"
