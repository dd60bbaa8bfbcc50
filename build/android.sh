#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied into target/ on the classpath and runs aapt,
# which writes R (app, widget library and each AAR with resources) and target/resources.ap_ for Robolectric.
set -euo pipefail
t=target
res=(); pkgs=(com.minedex.widget)
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for f in $t/aars/main/*.aar; do
  d=$t/aars/$(basename "$f" .aar)
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for f in $t/aars/test/*.aar; do
  unzip -p "$f" classes.jar > $t/aars/test.jar && unzip -qo $t/aars/test.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
