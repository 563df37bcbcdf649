#!/bin/sh
# Android build steps that plain Maven lacks. Called by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied every AAR of the dependency graph into
#   target/aars/main/*.aar  (compile+runtime scope)   target/aars/test/*.aar  (test scope only)
# 1. extract each AAR to target/aars/{main,test}/x/NAME/ (classes.jar, res/, AndroidManifest.xml, R.txt)
#    and their classes to target/aars/{main,test}/classes (redone only when an AAR changed)
# 2. put the AARs' classes on the class path: target/classes and target/test-classes are emptied
#    and filled with them (Maven never puts an AAR on a class path, and javac/kotlinc cannot read
#    a jar inside a zip); so every build compiles the app afresh
# 3. merge the AARs' manifests into the app's (tools/ManifestMerge.java) -> target/aapt/AndroidManifest.xml
# 4. aapt: src/main/res + every AAR's res -> R.java for the app package and for every AAR package
#    (target/generated-sources/r) + target/aapt/resources.ap_ (read by Robolectric)
# 5. the build set: src/main/java is copied to target/src-main less the files (or folders) named
#    in build-excludes.txt, one path under src/main/java a line ('#' starts a comment)
# usage: android-prep.sh BASEDIR FRAMEWORK_RES_APK [EXTRA_R_PACKAGES]
#   EXTRA_R_PACKAGES: colon-separated packages that get an R class too, besides the manifest's
#   package and the AARs' (for app code that imports e.g. foo.R and bar.R over one res tree)
set -eu
BASE=$1; FRAMEWORK=$2; EXTRA_PKGS=${3:-}
T=$BASE/target

# unzip exits 11 when a name pattern matched nothing: not an error here
uz() { unzip -qq -o "$@" 2>/dev/null || [ $? -eq 11 ]; }

# $1 = main|test, $2 = class output dir (target/classes or target/test-classes)
extract() {
  A=$T/aars/$1
  mkdir -p "$A/x"
  changed=0
  for aar in "$A"/*.aar; do
    [ -e "$aar" ] || continue
    d="$A/x/$(basename "$aar" .aar)"
    [ -d "$d" ] && [ "$d" -nt "$aar" ] && continue
    changed=1
    rm -rf "$d"; mkdir -p "$d"
    uz "$aar" -d "$d" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 'assets/*'
    # aapt2-only syntax that Debian's aapt (v1) rejects in AAR res/values:
    #   <id name="x"/>                        -> <item type="id" name="x"/>
    #   <attr format=".." name="android:x"/>  -> <attr name="android:x"/>  (framework attr redeclared)
    # and android:lStar (API 31), which Debian's framework-res.apk (API 29) lacks, is dropped
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e "s#android:lStar=\"[^\"]*\"##g" -e "/<attr name=\"android:lStar\"\/>/d" -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    touch "$d"
  done
  # drop AARs no longer in the dependency graph
  for d in "$A"/x/*; do
    [ -d "$d" ] || continue
    [ -e "$A/$(basename "$d").aar" ] || { rm -rf "$d"; changed=1; }
  done
  # all AAR classes of this scope, unzipped once into one directory
  if [ $changed = 1 ] || [ ! -d "$A/classes" ]; then
    rm -rf "$A/classes"; mkdir -p "$A/classes"
    for j in "$A"/x/*/classes.jar "$A"/x/*/libs/*.jar; do
      if [ -f "$j" ]; then uz "$j" -d "$A/classes" -x META-INF/MANIFEST.MF; fi
    done
  fi
  # Start the class output dir afresh with the AAR classes (javac, kotlinc and surefire have it
  # on their class path). Starting afresh also keeps stale app classes away from kapt/Dagger.
  rm -rf "$2"; mkdir -p "$2"
  cp -a "$A/classes/." "$2/"
}
rm -rf "$T/src-main"; mkdir -p "$T"; cp -a "$BASE/src/main/java" "$T/src-main"
if [ -f "$BASE/build-excludes.txt" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build-excludes.txt" | grep -v '^$' | while IFS= read -r f; do
    rm -rf "$T/src-main/$f"
  done
fi
extract main "$T/classes"
extract test "$T/test-classes"

OUT=$T/aapt; GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN"

# merged manifest (app + the AARs' components, e.g. androidx.startup's provider and
# ui-test-manifest's ComponentActivity for createComposeRule()); aapt and Robolectric read it
# shellcheck disable=SC2046
java "$BASE/tools/ManifestMerge.java" "$OUT/AndroidManifest.xml" "$BASE/src/main/AndroidManifest.xml" \
  $(find "$T/aars/main/x" "$T/aars/test/x" -maxdepth 2 -name AndroidManifest.xml 2>/dev/null | sort)
set -- -S "$BASE/src/main/res"
PKGS=""
# app res first (left-most -S wins), then the libraries in a stable order
for m in $(find "$T/aars/main/x" -maxdepth 2 -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    set -- "$@" -S "$d/res"
  fi
  # every library with resources needs its own R class (its code reads LIBPACKAGE.R)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
PKGS=$(echo "${PKGS#:}:$EXTRA_PKGS" | tr ':' '\n' | grep -v '^$' | sort -u | paste -sd: -)
ASSETS=""; [ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
echo aapt package -f -m --no-crunch --auto-add-overlay -M "$OUT/AndroidManifest.xml" "$@" $ASSETS \
  -I "$FRAMEWORK" --extra-packages "$PKGS" -J "$GEN" -F "$OUT/resources.ap_" > "$OUT/aapt.cmd"
if ! aapt package -f -m --no-crunch --auto-add-overlay \
    -M "$OUT/AndroidManifest.xml" "$@" $ASSETS \
    -I "$FRAMEWORK" --extra-packages "$PKGS" \
    -J "$GEN" -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1; then
  cat "$OUT/aapt.log"; exit 1
fi
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files (app package + $(echo "$PKGS" | tr ':' '\n' | wc -l) extra/library packages)"
