#!/usr/bin/env bash
# Runs in Maven's generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes in target/classes (Maven puts no AAR on a class path) and runs aapt over the app's
# resources and theirs, giving target/app.ap_ (for Robolectric) and the libraries' R classes.
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
rm -rf target/aars $gen
mkdir -p target/aars target/classes $gen
res=() packages=()
for aar in target/aar/*.aar; do
  dir=target/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] || continue
  # aapt1 wants ids declared as items
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $gen -F target/app.ap_
# the app's own R.java is the committed one
rm $gen/com/ixnorix/mybookiesportsbook/R.java
