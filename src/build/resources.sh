#!/usr/bin/env bash
# Run by the build (antrun, generate-resources) from the project folder. Unpacks the AndroidX
# artifacts that target/libs holds onto the class path, then Debian's aapt builds the resource apk
# and the libraries' R classes, and Robolectric is told where to find them.
set -euo pipefail
t=target; classes=$t/classes; res=(-S src/main/res); packages=()
mkdir -p $classes $t/gen $t/test-classes/com/android/tools
for jar in $t/libs/*.jar; do unzip -qo "$jar" -d $classes; done
for aar in $t/libs/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $classes; done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
# aapt1 knows neither <id name="x"/> in values nor API 31's android:lStar.
find $t/aar -path '*/res/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
packages_joined=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$packages_joined" \
  -J $t/gen -F $t/resources.apk
# The app keeps its own hand-written R.java; only the libraries' R classes are compiled here.
find $t/gen -name R.java ! -path '*/org/ralnelin/app/*' -print0 | xargs -0 javac -nowarn -d $classes
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=org.ralnelin.app
PROPS
