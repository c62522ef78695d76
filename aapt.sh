#!/bin/sh
# Android resource step, run by maven-antrun-plugin in generate-sources.  usage: sh aapt.sh <basedir> <target dir>
# (maven-dependency-plugin has already copied every AAR to <target>/aars/*.aar)
set -e
B=$1; T=$2; G=$T/generated-sources/r
cd "$T"
# 1. explode each AAR into aars/<artifactId>-<version>/ (classes.jar, res/, AndroidManifest.xml, R.txt)
for f in aars/*.aar; do d=aars/$(basename "$f" .aar); rm -rf "$d"; mkdir "$d"; (cd "$d" && jar xf "$T/$f"); done
# 2. make aapt2-era AAR resources acceptable to Debian's aapt 10 (aapt1, API-29 framework-res):
#    <id name=x/> -> <item type="id">; drop format= on android: attrs in styleables; <dimen>30%</dimen> -> fraction item;
#    forward "@id/x" refs in layouts -> "@+id/x"; delete -v30+ dirs (they use API 31+ framework res); expand <macro>s
find aars -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' {} +
find aars -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
for d in aars/*/res/*-v3[0-9] aars/*/res/*-v3[0-9]-*; do rm -rf "$d"; done
cat aars/*/res/values/*.xml | sed -n 's/.*<macro name="\([^"]*\)">\([^<]*\)<\/macro>.*/s|@macro\/\1\\([<"]\\)|\2\\1|g/p' > macros.sed
if [ -s macros.sed ]; then
  echo 's/<macro name=.*<\/macro>//' >> macros.sed
  find aars -path '*/res/*' -name '*.xml' -exec sed -i -f macros.sed -f macros.sed {} +
fi
#    androidx.core >= 1.7 uses android:attr/lStar (API 31): stub "android" package with just that attr at its real id
mkdir -p stub/res/values
echo '<manifest package="android"/>' > stub/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > stub/res/values/values.xml
aapt package -f -x -M stub/AndroidManifest.xml -S stub/res -F stub/stub.apk
# 3. app R.java (all symbols) + R.txt (final ids) + resources.ap_ (binary manifest, resources.arsc, compiled xml)
rm -rf "$G"; mkdir -p "$G"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -I stub/stub.apk \
  -A "$B/src/main/assets" -S "$B/src/main/res" $(for d in aars/*/res; do echo "-S $d"; done) \
  -J "$G" --output-text-symbols . -F resources.ap_
# 4. per-library R.java = symbols of that AAR's R.txt with the app's final ids (what AGP does). Simpler, slower
#    alternative: add  --extra-packages <all AAR packages joined by ':'>  to the aapt call above (full R per package).
for d in aars/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package=.[a-zA-Z0-9_.]*' "$d/AndroidManifest.xml" | cut -c10-)
  mkdir -p "$G/$(echo "$pkg" | tr . /)"
  awk -v pkg="$pkg" 'NR == FNR { want[$2 " " $3]; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in want { if ($2 != t) { if (t) print "  }"; t = $2; print "  public static final class " t " {" }
                          jt = $1; n = $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); print "    public static final " jt " " n " = " $0 ";" }
    END { if (t) print "  }"; print "}" }' "$d/R.txt" R.txt > "$G/$(echo "$pkg" | tr . /)/R.java"
done
# 5. hand-written top-level R$<type>.java of the first commit (same binary name as a generated nested R.<type>
#    -> javac "duplicate class"): delete that nested class from the R.java generated for that package
for f in $(find "$B/src/main/java" -name 'R$*.java'); do
  r=$G/${f#$B/src/main/java/}; r=${r%/*}/R.java; t=$(basename "$f" .java | cut -c3-)
  if [ -e "$r" ]; then sed -i "/^ *public static final class $t {/,/^  *}/d" "$r"; fi
done
