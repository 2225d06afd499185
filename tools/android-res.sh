#!/usr/bin/env bash
# Explodes the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# build output (target/classes), and runs aapt over app + AAR resources to produce R.java and the
# resource APK that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
# Needs Debian packages: aapt android-framework-res unzip
set -euo pipefail; shopt -s nullglob
basedir=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$framework" ] || {
  echo "android-res.sh: needs 'apt-get install aapt android-framework-res unzip'" >&2; exit 1; }

exploded=$target/aar; classes=$target/classes; gen=$target/generated-sources/r
rm -rf "$exploded" "$gen"; mkdir -p "$exploded" "$classes" "$gen"
res_args=(-S "$basedir/src/main/res"); packages=()
for aar in "$target"/aars/*.aar; do
  dir=$exploded/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    # AAPT2-only syntax that aapt 1 rejects: <id name=".."/> and format= on android: attrs in styleables
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
    # aapt 1 cannot resolve forward references to ids declared later in the same layout
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  # Library code reads its R fields at run time, so every AAR with resources needs an R class.
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is kept in the sources (src/main/java/androidx/cardview/R.java)
    [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
  fi
done
# test-only AARs (Robolectric's androidx.test deps): classes only, into target/test-classes
for aar in "$target"/test-aars/*.aar; do
  dir=$exploded/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
done
rm -f "$classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${packages[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
