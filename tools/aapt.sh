#!/usr/bin/env bash
# Resource step of the build (run by exec-maven-plugin in generate-sources; $1 = the app's package).
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths, makes their
# resources readable by Debian's aapt 1, runs aapt once over the app's and the libraries' resources, and
# writes R.java (app and libraries) and target/aapt/resources.ap_ (what Robolectric loads).
set -euo pipefail
pkg="$1"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar/x" "$t/generated-sources/aapt" "$t/aapt"
mkdir -p "$t/aar/x" "$t/generated-sources/aapt" "$t/aapt" "$t/classes" "$t/test-classes"

# rewrites, in an unpacked library copy only, what aapt 1 rejects in aapt2-era resources
normalize_res() {
  local res="$1"
  find "$res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]\(-.*\)?$' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr [^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#(<attr )format="[^"]*"\s+(name="android:[^"]*")#\1\2#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  if grep -rqs '<macro ' "$res"; then python3 tools/expand-macros.py "$res"; fi
}

libs=()
extra=()
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$t"/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$t/aar/x/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$dest"; done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      normalize_res "$dir/res"
      libs+=(-S "$dir/res")
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# aapt 1 has no "navigation" type: graphs go in as xml resources, and R.navigation names the same ids
app_res="$t/aapt/res"
cp -r src/main/res "$app_res"
if [ -d "$app_res/navigation" ]; then
  mkdir -p "$app_res/xml"
  mv "$app_res"/navigation/*.xml "$app_res/xml/"
  rmdir "$app_res/navigation"
fi

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S "$app_res" "${libs[@]}" "${assets[@]}" \
  -I "$fw" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$t/generated-sources/aapt" \
  -F "$t/aapt/resources.ap_"

# the app's R: inner classes not final (the libraries' R extend them), plus R.navigation
appR="$t/generated-sources/aapt/${pkg//.//}/R.java"
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$appR"
if [ -d src/main/res/navigation ]; then
  nav=$(for f in src/main/res/navigation/*.xml; do n=$(basename "$f" .xml); echo "        public static final int $n = xml.$n;"; done)
  python3 - "$appR" "$nav" <<'EOF'
import sys
p, nav = sys.argv[1], sys.argv[2]
s = open(p).read()
i = s.rstrip().rfind('}')
s = s[:i] + '    public static final class navigation {\n' + nav + '\n    }\n' + s[i:]
open(p, 'w').write(s)
EOF
fi
# the libraries' R: empty subclasses of the app's R (static fields resolve through superclasses)
types=$(grep -oE 'public static class [a-z_]+' "$appR" | awk '{print $4}')
for p in "${extra[@]}"; do
  f="$t/generated-sources/aapt/${p//.//}/R.java"
  [ -f "$f" ] || continue
  {
    echo "package $p;"
    echo "public final class R {"
    for ty in $types; do echo "  public static final class $ty extends $pkg.R.$ty {}"; done
    echo "}"
  } > "$f"
done
