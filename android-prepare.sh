#!/usr/bin/env bash
# Run by Maven (exec, generate-sources) after dependency:copy-dependencies put the AARs in target/aar/{main,test}.
# Unpacks each AAR's classes.jar into target/classes (test-only AARs: target/test-classes), rewrites aapt2-only
# syntax in the libraries' res/, links app + library res with aapt1 (R.java for every package, resources.ap_),
# writes test_config.properties for Robolectric and builds the native library libPrivateSecurity.so from src/main/cpp.
# Needs: apt-get install aapt android-framework-res unzip python3 gcc libssl-dev, and a JDK's javap.
# Arguments: the android-all jar (its android.R$attr gives framework attr ids), the build directory (default target).
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t=${2:-$base/target}
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
android_all=${1:?usage: android-prepare.sh ANDROID_ALL_JAR [BUILD_DIR]}
command -v aapt >/dev/null && command -v unzip >/dev/null && command -v python3 >/dev/null && command -v gcc >/dev/null &&
  [ -f "$framework" ] && [ -f /usr/include/openssl/evp.h ] ||
  { echo "android-prepare: run 'apt-get install -y aapt android-framework-res unzip python3 gcc libssl-dev'" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

rm -rf "$t/aar/x" "$t/generated-sources/aapt"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"
res_args=() res_dirs=() packages=()
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qq -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    [ "$scope" = main ] || continue
    packages+=("$(manifest_package "$d/AndroidManifest.xml")")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # -v30+ resources may use framework resources newer than framework-res 29: drop them (API 29 behaviour).
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    # aapt2-only syntax: <id name="x"/>; format= on android: attrs inside <declare-styleable>;
    # percent dimens (material 1.6); @id/x that refers to an id declared later (aapt1 wants @+id/x).
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res") res_dirs+=("$d/res")
  done
done

# aapt2-only <macro name="m">v</macro> (material 1.8+): v is inlined where @macro/m is used. Framework attrs newer
# than framework-res 29 (android:lStar, core 1.7+) are dropped from <declare-styleable>s, listed in stripped.txt.
aapt dump resources "$framework" | sed -n 's#.* spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' \
  >"$t/aar/x/fw-attrs"
python3 - "$t/aar/x" "${res_dirs[@]}" <<'EOF'
import os, re, sys
x, known, stripped = sys.argv[1], set(open(sys.argv[1] + '/fw-attrs').read().split()), set()
text = {p: open(p, encoding='utf-8').read() for d in sys.argv[2:] for r, _, fs in os.walk(d)
        for p in (os.path.join(r, f) for f in fs if f.endswith('.xml'))}
macro = re.compile(r'[ \t]*<macro name="([^"]+)">([^<]*)</macro>[ \t]*\n?')
macros = {m[1]: m[2].strip() for s in text.values() for m in macro.finditer(s)}
def styleable(m):
    def drop(a):
        if a[1] in known: return a[0]
        stripped.add('%s %s\n' % (m[2].replace('.', '_'), a[1])); return ''
    return m[1] + re.sub(r'[ \t]*<attr name="android:(\w+)"\s*/>[ \t]*\n?', drop, m[3])
for p, s in text.items():
    new = re.sub(r'@macro/(\w+)', lambda m: macros[m[1]], macro.sub('', s))
    new = re.sub(r'(<declare-styleable name="([\w.]+)"[^>]*>)([\s\S]*?</declare-styleable>)', styleable, new)
    if new != s: open(p, 'w', encoding='utf-8').write(new)
open(x + '/stripped.txt', 'w').write(''.join(sorted(stripped)))
EOF

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
# The app's res/ comes first so that it overrides the libraries' resources.
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$t/generated-sources/aapt" ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"

# Put them back into every R.java: the styleable's int[] gets the attr's id (android-all's android.R$attr), kept
# sorted by id as obtainStyledAttributes needs; its index constants are renumbered and S_android_<attr> added.
if [ -s "$t/aar/x/stripped.txt" ]; then
  javap -constants -cp "$android_all" 'android.R$attr' >"$t/aar/x/R-attr.txt"
  python3 - "$t/aar/x" "$t/generated-sources/aapt" <<'EOF'
import os, re, sys
x, gen = sys.argv[1:]
ids = {m[1]: int(m[2]) for m in re.finditer(r'int (\w+) = (\d+);', open(x + '/R-attr.txt').read())}
add = {}
for s, a in (l.split() for l in open(x + '/stripped.txt')): add.setdefault(s, []).append(a)
for p in (os.path.join(r, 'R.java') for r, _, fs in os.walk(gen) if 'R.java' in fs):
    src = open(p).read()
    for s, attrs in add.items():
        m = re.search(r'( +)public static final int\[\] %s = \{([^}]*)\};\n' % s, src)
        if not m: continue
        i, old = m[1], [int(v, 16) for v in re.findall(r'0x\w+', m[2])]
        new = sorted(old + [ids[a] for a in attrs])
        end = src.find('public static final int[] ', m.end()); end = len(src) if end < 0 else end
        body = re.sub(r'(int %s_\w+ = )(\d+);' % s, lambda c: c[1] + '%d;' % new.index(old[int(c[2])]), src[m.end():end])
        src = (src[:m.start()] + '%spublic static final int[] %s = { %s };\n' % (i, s, ', '.join('0x%08x' % v for v in new))
               + ''.join('%spublic static final int %s_android_%s = %d;\n' % (i, s, a, new.index(ids[a])) for a in attrs)
               + body + src[end:])
    open(p, 'w').write(src)
EOF
fi

# The native library "PrivateSecurity" (encryption/AESCrypto256CBC) for the JVM that runs the app.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$t/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" "$base"/src/main/cpp/*.c -lcrypto \
  -o "$t/native/libPrivateSecurity.so"

# Robolectric reads the compiled manifest inside the .ap_; it registers the manifest's <receiver>s only from the
# merged manifest file.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$manifest" \
  > "$t/test-classes/com/android/tools/test_config.properties"
