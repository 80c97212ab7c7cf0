#!/bin/bash
# Unpacks the support library AARs (Maven puts none on a class path) and runs Debian's aapt:
# R.java for the app and every AAR package, and the resources apk that Robolectric reads.
set -e
T=target
rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-x/$n
  unzip -qo "$a" -d "$d"
  case $n in androidx.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x "META-INF/*" || [ $? = 11 ]
  [ $out = $T/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
mkdir -p src/main/assets
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.apk
