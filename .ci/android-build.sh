#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and links the resources with aapt:
# R for the app (com.dallalor.android.source), its SDKs and every library package, and the .ap_ Robolectric loads.
set -eu
T=target
X=$T/aar/x
rm -rf "$X" $T/generated-sources/r
mkdir -p "$X" $T/classes $T/test-classes $T/generated-sources/r
unpack() { # aar, class folder
  local d="$X/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
  done
  echo "$d"
}
ORDER="design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-media-compat support-compat"
main=(); support=()
for a in $T/aar/main/*.aar; do
  d=$(unpack "$a" $T/classes)
  case " $ORDER " in *" $(basename "$d" | sed 's/-[0-9.]*$//; s/.*\.//') "*) ;; *) main+=("$d");; esac
done
for a in $T/aar/test/*.aar; do unpack "$a" $T/test-classes >/dev/null; done
for n in $ORDER; do for d in "$X"/*."$n"-[0-9]*; do [ -d "$d" ] && support+=("$d"); done; done
for d in "$X"/*; do case " $ORDER " in *" $(basename "$d" | sed 's/-[0-9.]*$//; s/.*\.//') "*) ;; *) continue;; esac
  case " ${support[*]} " in *" $d "*) ;; *) support+=("$d");; esac; done
S=(-S src/main/res); pk="com.lanvalor.sdk:com.jalvilix.android.player"
for d in "${main[@]}" "${support[@]}"; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.dallalor.android.source \
  --extra-packages "$pk" -J $T/generated-sources/r -F $T/resources.ap_
# Key pair for the stand-in servers' https (trusted by the JVM settings of the tests and the start command).
[ $T/stub-keystore.jks -nt stubs/hosts ] || { rm -f $T/stub-keystore.jks;  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext "SAN=dns:localhost,ip:127.0.0.1$(sed -n 's/^[0-9][0-9.]* *\(.*\)/\1/p' stubs/hosts 2>/dev/null | tr ' ' '\n' | sed '/^$/d;s/^/,dns:/' | tr -d '\n')" \
  -keystore $T/stub-keystore.jks -storepass changeit -keypass changeit >/dev/null 2>&1; }
