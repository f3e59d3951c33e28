#!/bin/bash
# Compiles the app's and the AARs' resources with Debian's aapt (v1) and writes R.java for the app
# package, for the library packages whose code in this tree uses its own R, and for every AAR package.
# Usage: aapt.sh <basedir>
set -euo pipefail
B="$1"; T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
OUT_R="$T/generated-sources/r"
rm -rf "$OUT_R" "$T/aar"; mkdir -p "$OUT_R" "$T/aar"
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done
# aapt2-only syntax in AAR values -> aapt v1 syntax
find "$T/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g;
  s{<attr\s+(name="android:[^"]*")\s+format="[^"]*"}{<attr $1}g;'
# forward references to ids of the same file (aapt2 accepts "@id/x" before "@+id/x"; aapt v1 does not)
find "$T/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'

res_args=(-S "$B/src/main/res")
# library packages of this tree whose code reads its own R (strongSwan, the WireGuard fork, OpenVPN)
pkgs=(org.strongswan com.wireguard.android de.blinkt.openvpn)
for d in $(ls -1 "$T/aar"); do
  a="$T/aar/$d"
  [ -f "$a/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then res_args+=(-S "$a/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$OUT_R" -F "$T/resources.ap_"
