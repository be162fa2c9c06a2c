#!/usr/bin/env bash
# Called by the poms (exec-maven-plugin). Does what the Android Gradle plugin would:
#  MODE=classes (android-libs module): unpacks the AARs Maven resolved and merges their
#    classes.jar + libs/*.jar into $CLASSES_OUT (that module's target/classes, so the app module
#    gets them as an ordinary class-path folder).
#  MODE=res (app module): links app + AAR resources with aapt2 into R.java (app + every library
#    package) and a resources apk, writes the app's BuildConfig (its version, from the manifest),
#    tells Robolectric where those are
#    (com/android/tools/test_config.properties on the test class path), and puts the classes of
#    test-only AARs (androidx.test:monitor, ...) into target/test-classes.
# Needs Debian packages: aapt (ships /usr/bin/aapt2 too), android-framework-res, unzip.
set -euo pipefail
: "${MODE:?}" "${BASEDIR:?}" "${TARGET:?}"
AAPT2=${AAPT2:-aapt2}
if [ "$MODE" = res ]; then
  : "${APP_PACKAGE:?}" "${MIN_SDK:?}" "${TARGET_SDK:?}" "${FRAMEWORK_RES:?}"
  command -v "$AAPT2" >/dev/null || { echo "android-res.sh: '$AAPT2' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
  [ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
fi

OUT=$TARGET/android
AARS=$OUT/aars                      # one folder per unpacked AAR
GEN=$TARGET/generated-sources/aapt  # R.java for the app and every library package
TEST_CLASSES=$TARGET/test-classes
mkdir -p "$AARS" "$TEST_CLASSES"

# build-classpath writes one line: paths joined by ':'
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(read_list "$OUT/aars-main.txt")
mapfile -t ALL < <(read_list "$OUT/aars-all.txt")

unpack() { # $1 = aar file -> prints its folder
  local aar=$1 dir
  dir=$AARS/$(basename "$aar" .aar)
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.stamp"
  fi
  echo "$dir"
}

extract_classes() { # $1 = aar folder, $2 = class output folder
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2"
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
}

compile_res() { # $1 = res folder, $2 = name -> prints the .flata (compiled once per AAR)
  local flata=$OUT/flat/$2.flata
  if [ ! -f "$flata" ] || [ -n "$(find "$1" -newer "$flata" -print -quit)" ]; then
    rm -f "$flata"
    "$AAPT2" compile --dir "$1" -o "$flata"
  fi
  echo "$flata"
}

if [ "$MODE" = classes ]; then
  : "${CLASSES_OUT:?}"
  if cmp -s "$OUT/aars-main.txt" "$OUT/aars-main.done" && [ -n "$(ls -A "$CLASSES_OUT" 2>/dev/null)" ]; then
    exit 0   # same AARs as last time
  fi
  rm -rf "$CLASSES_OUT"; mkdir -p "$CLASSES_OUT"
  for aar in "${MAIN[@]}"; do extract_classes "$(unpack "$aar")" "$CLASSES_OUT"; done
  cp "$OUT/aars-main.txt" "$OUT/aars-main.done"
  echo "android-res.sh: classes of ${#MAIN[@]} AARs -> $CLASSES_OUT"
  exit 0
fi

declare -A IS_MAIN=()
LIB_FLATA=()
PACKAGES=()
rm -rf "$OUT/assets"; mkdir -p "$OUT/assets" "$OUT/flat"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$OUT/assets/"

for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  dir=$(unpack "$aar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then LIB_FLATA+=("$(compile_res "$dir/res" "$(basename "$dir")")"); fi
  if [ -d "$dir/assets" ]; then cp -rn "$dir/assets/." "$OUT/assets/"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then PACKAGES+=("$pkg"); fi
done
for aar in "${ALL[@]}"; do   # test-only AARs (e.g. androidx.test:monitor from Robolectric)
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  dir=$(unpack "$aar")
  extract_classes "$dir" "$TEST_CLASSES"
done

# Merged manifest: the app's own (library manifests are not merged), with uses-sdk and package
# filled in when missing.
MANIFEST=$OUT/AndroidManifest.xml
cp "$BASEDIR/src/main/AndroidManifest.xml" "$MANIFEST"
if ! grep -q 'package=' "$MANIFEST"; then
  sed -i "0,/<manifest/s//<manifest package=\"$APP_PACKAGE\"/" "$MANIFEST"
fi
if ! grep -q '<uses-sdk' "$MANIFEST"; then
  sed -i "0,/<application/s//<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" \/>\n    <application/" "$MANIFEST"
fi

# the project's own R packages (one resource set, one id space)
IFS=: read -r -a OWN <<< "${EXTRA_PACKAGES:-}"
PACKAGES+=("${OWN[@]}")
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sed '/^$/d' | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
# Overlay order = priority, last wins: AARs from the deepest dependency up (Maven lists them
# nearest first, so reversed), the app's own res/ last.
OVERLAYS=()
for (( i=${#LIB_FLATA[@]}-1; i>=0; i-- )); do OVERLAYS+=(-R "${LIB_FLATA[$i]}"); done
if [ -d "$BASEDIR/src/main/res" ]; then
  rm -f "$OUT/flat/app.flata"   # always recompile the app's resources
  OVERLAYS+=(-R "$(compile_res "$BASEDIR/src/main/res" app)")
fi
"$AAPT2" link -o "$OUT/resources.apk" --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -I "$FRAMEWORK_RES" --manifest "$MANIFEST" \
  "${OVERLAYS[@]}" -A "$OUT/assets" \
  --java "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} --output-text-symbols "$OUT/R.txt"

# BuildConfig, as the Android build writes it beside R: the fields the app reads (its version).
VERSION_CODE=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
VERSION_NAME=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
: "${VERSION_CODE:?android-res.sh: the manifest has no android:versionCode}"
cat > "$GEN/${APP_PACKAGE//.//}/BuildConfig.java" <<EOF
/** Generated by build/android-res.sh from the manifest, as the Android build writes it. */
package $APP_PACKAGE;

public final class BuildConfig {
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String VERSION_NAME = "$VERSION_NAME";
}
EOF

# Robolectric (binary resources mode) reads this from the test class path.
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.apk
android_custom_package=$APP_PACKAGE
EOF
echo "android-res.sh: ${#MAIN[@]} AARs (+$(( ${#ALL[@]} - ${#MAIN[@]} )) test-only), R for $APP_PACKAGE + ${#PACKAGES[@]} library packages"
