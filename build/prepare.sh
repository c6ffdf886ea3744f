#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the aars, makes the R classes and the
# resource table with aapt, generates the AIDL interfaces, writes the file by which Robolectric
# finds them, and builds the engine stand-in (native, with gcc and the JDK's JNI headers).
set -euo pipefail
base=$1; target=$2; jdk=$3
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 aar folder, $2 where classes go
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=() pkgs=com.garberix.emu:com.garberix.base:com.garberix.brower:com.garberix.control
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" -I "$fw" \
  --extra-packages "$pkgs" -F "$target/resources.ap_"

# The AIDL interfaces (Debian's aidl generates their Java).
mkdir -p "$target/generated-sources/aidl"
find "$base/src/main/aidl" -name '*.aidl' -exec \
  aidl --lang=java -o "$target/generated-sources/aidl" -I "$base/src/main/aidl" {} +

mkdir -p "$target/classes/com/android/tools"
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_merged_assets=$base/src/main/assets"
} > "$target/classes/com/android/tools/test_config.properties"

# The engine stand-in, libretroarch-activity (stubs/native), into target/native: surefire's
# java.library.path.
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libretroarch-activity.so" "$base/stubs/native/retroarch_activity.c" -lpthread
