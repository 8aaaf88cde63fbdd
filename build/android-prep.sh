#!/bin/bash
# Called from the pom (antrun, phase generate-sources) after dependency:copy-dependencies put every AAR in
# target/aar-files/{main,test}.  1) unpack each AAR, 2) put its classes.jar (+ libs/*.jar) classes into
# target/classes (main) or target/test-classes (test-only AARs), 3) run Debian's aapt (v1) over app + AAR res:
# target/aapt/resources.ap_ for Robolectric, R.java for each AAR package (NOT the app's: that one is hand-written).
set -euo pipefail
T=${1:-target}; APP_PKG=ev.mana.zitare.android
FW=/usr/share/android-framework-res/framework-res.apk
API30_ATTRS="lStar clipToOutline"   # attrs newer than framework-res (API 29) that AAR values use (androidx.core, glance)
stamp=$T/aar/.stamp
if [ ! -f $stamp ] || [ -n "$(find $T/aar-files src/main/res src/main/AndroidManifest.xml -newer $stamp -print -quit)" ]; then
  rm -rf $T/aar; mkdir -p $T/aar/main $T/aar/test $T/classes $T/test-classes
  for f in $T/aar-files/main/*.aar; do n=$(basename $f .aar); unzip -qo $f -d $T/aar/main/$n; done
  for f in $T/aar-files/test/*.aar; do n=$(basename $f .aar); [ -f $T/aar-files/main/$n.aar ] || unzip -qo $f -d $T/aar/test/$n; done
  for s in main test; do dest=$T/classes; [ $s = test ] && dest=$T/test-classes
    for j in $T/aar/$s/*/classes.jar $T/aar/$s/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest; done
  done
  # aapt v1 knows API 29 only: drop attrs/values it cannot resolve (android:lStar is API 31)
  for a in $API30_ATTRS; do grep -rl "android:$a\b" $T/aar/*/*/res | xargs -r sed -i "/android:$a\b/d"; done
  # framework resources newer than API 29 (Material You colours, widget radii; glance *-v31/-v33): fixed stand-ins
  grep -rlE '@android:(color/system_|dimen/system_app_widget)' $T/aar/*/*/res | xargs -r sed -i -E \
    -e 's#@android:color/system_[a-z0-9_]+#\#FF808080#g' -e 's#@android:dimen/system_app_widget_[a-z_]+#16dp#g'
  # aapt2-only short form <id name="x"/> -> aapt1's <item type="id" name="x"/>
  grep -rlE '<id name=' $T/aar/*/*/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g'
  RES=(); PKGS=()
  for d in $T/aar/main/*/ $T/aar/test/*/; do
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && RES+=(-S $d/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=($p)
  done
  rm -rf $T/aapt $T/generated-sources/aapt; mkdir -p $T/aapt/gen $T/generated-sources/aapt
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -I $FW \
    --min-sdk-version 26 --target-sdk-version 35 \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -F $T/aapt/resources.ap_ -J $T/aapt/gen --output-text-symbols $T/aapt
  # keep the libraries' R.java, drop the app's (the hand-written ev.mana.zitare.android.R stays the only one)
  (cd $T/aapt/gen && find . -name R.java ! -path "./${APP_PKG//.//}/*" -exec cp --parents {} ../../generated-sources/aapt/ \;)
  # the dropped android:lStar leaves androidx.core's ColorStateListInflaterCompat without a field: alias it to app:lStar
  grep -rl 'int ColorStateListItem_lStar = ' $T/generated-sources/aapt | xargs -r sed -i -E \
    's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#'
  touch $stamp
fi
