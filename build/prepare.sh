#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar, puts its classes on the
#     class path (target/classes) and collects its resources;
#  2. makes every R class and target/resources.ap_ with Debian's aapt;
#  3. links src/main/java and each stubs/<part>/src folder, less the files named in
#     build/excluded.txt (or the list that EXCLUDED_LIST names), into target/included-sources, which the compilers read;
#  4. builds the native stand-in library of stubs/protector into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/generated-sources/r $T/native

res_args=()
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # this aapt does not know the short <id name="x"/> tag
    if [ -d "$dir/res/values" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    if [ -f "$dir/classes.jar" ]; then
      (cd $T/classes && unzip -q -o "$dir/classes.jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA')
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
# This aapt wants attr to be the first type of a package, while the code holds attr ids of type 0x04
# (attrs/ThemeAttrs.java). Building as a feature of a base that holds types 1 to 3 moves every type
# up by three, so attr becomes 0x7f04; res/values/public.xml pins its entries as type 1.
mkdir -p $T/base/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.velbevel.super4k"/>' > $T/base/AndroidManifest.xml
echo '<resources><attr name="base0" format="boolean"/><bool name="base1">true</bool><integer name="base2">1</integer></resources>' > $T/base/res/values/base.xml
aapt package -f -M $T/base/AndroidManifest.xml -S $T/base/res -I /usr/share/android-framework-res/framework-res.apk -F $T/base.ap_

rm -rf $T/generated-sources/r $T/resources.ap_ && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --feature-of $T/base.ap_ -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_ 2>&1 | grep -v "Type identifier 0x[0-9a-f]* does not exist\|Entry not found for resource" || true
[ -f $T/resources.ap_ ]

# the source tree the compilers read: symbolic links, so that errors lead to the real files
src=$T/included-sources
rm -rf $src && mkdir -p $src
roots=(src/main/java)
for d in stubs/*/src; do [ -d "$d" ] && roots+=("$d"); done
grep -v '^\s*\(#\|$\)' "${EXCLUDED_LIST:-build/excluded.txt}" | sed 's/\s*#.*//' | sort -u > $T/excluded.sorted || true
for root in "${roots[@]}"; do
  (cd "$root" && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's|^\./||' | while read -r f; do
    if ! grep -qxF "$root/$f" $T/excluded.sorted; then
      mkdir -p "$src/$(dirname "$f")"
      ln -sf "$PWD/$root/$f" "$src/$f"
    fi
  done
done

# where Robolectric finds the manifest and the resources of this build
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.velbevel.super4k\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

# the native stand-in that Holder loads as "library"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/liblibrary.so stubs/protector/library.c
