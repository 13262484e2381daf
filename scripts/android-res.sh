#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar/{main,test}, compiles the app's resources
# with Debian's aapt into R (rotd.gp, com.dorratia.ninefuncdk and every AAR's package, one set of ids) and
# into target/resources.ap_ (the package Robolectric loads), and puts the AARs' classes on the class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/lstar $T/generated-sources/aapt
mkdir -p $T/aar-x $T/lstar/res/values $T/generated-sources/aapt $T/classes $T/test-classes
res_args=(); pkgs=com.dorratia.ninefuncdk
for scope in main test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$T/aar-x/$name
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
  done
done
# android:lStar (API 31) is not in Debian's Android 10 framework: a tiny extra framework package declares it.
cat > $T/lstar/AndroidManifest.xml <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > $T/lstar/res/values/attrs.xml <<'X'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I $FW -I $T/lstar/lstar.apk -J $T/generated-sources/aapt --extra-packages "$pkgs" \
  -F $T/resources.ap_
