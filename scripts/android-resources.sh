#!/bin/sh
# Build step run by pom.xml (generate-sources): unpacks the library AARs that Maven copied into
# target/aar (runtime) and target/aar-test (test only), puts their classes on the class paths,
# runs Debian's aapt over the app's and the libraries' resources to write R for every package and
# the resources apk Robolectric loads, and writes Robolectric's test_config.properties. It also
# makes the certificate of the school backend stand-in (stubs/backend) for the tests.
set -e
export LC_ALL=C
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes
unpack() { # $1 aar folder, $2 unpack folder, $3 classes folder
  for a in $(ls "$1"/*.aar 2>/dev/null | sort); do
    d="$2/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$3"; fi
    done
    # aapt v1 does not know the aapt2-only <id name="x"/> values tag
    if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' -path '*values*' -exec \
      sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +; fi
  done
}
rm -rf $T/aarx $T/aarx-test && mkdir -p $T/aarx $T/aarx-test
unpack $T/aar $T/aarx $T/classes
unpack $T/aar-test $T/aarx-test $T/test-classes
S=""; P=""
for d in $(ls -d $T/aarx/*/ | sort); do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  # androidx.cardview's R is src/main/java/androidx/cardview/R.java of the first commit
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then P="$P:$pkg"; fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S -A src/main/assets \
  -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=barton.edu.app
PROPS
if [ ! -f $T/school.p12 ]; then
  SAN=$(sed -n 's/^127\.0\.0\.1[[:space:]]*//p' stubs/hosts | tr ' ' '\n' | grep example | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias school -keyalg RSA -keysize 2048 -validity 3650 -dname CN=school.example \
    -ext SAN=$SAN -keystore $T/school.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
