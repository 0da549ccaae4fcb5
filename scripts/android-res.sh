#!/bin/sh
# Called by the build with every AAR that Maven resolved: unpacks their classes into
# target/classes, then makes the resource table and the R classes with Debian's aapt.
set -e
aars=target/aars
gen=target/generated-sources/r
mkdir -p "$aars" "$gen" target/classes
res=""
for aar in "$@"; do
  dir="$aars/$(basename "$aar" .aar)"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
done
# No R for androidx.vectordrawable: the project's own R$color stands in its place.
aapt p -f -m -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res.ap_ -J "$gen" \
  --extra-packages io.belvinor.android.update:androidx.appcompat:androidx.appcompat.resources:androidx.core
javac -nowarn -d target/classes $(find "$gen" -name R.java)
