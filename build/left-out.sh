#!/usr/bin/env bash
# Finds the largest set of source files that compiles on its own (drops every file with an error,
# then every file that needs a dropped one, until none fails) and writes the rest into pom.xml's
# compiler <excludes> between the LEFT-OUT markers. Run after build/compile-all.sh has made its output.
# Usage: build/left-out.sh [OUTDIR]
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$(realpath -m "${1:-$base/target/all-files}")
cp=$(cat "$base/target/classpath.txt")
for j in "$base"/target/aar/*/classes.jar "$base"/target/aar/*/libs/*.jar; do [ -f "$j" ] && cp="$cp:$j"; done
awk '{print $2}' "$out/per-file.txt" | sort -u > "$out/left-out.txt"
while :; do
	grep -vxF -f <(sed "s|^|$base/|" "$out/left-out.txt") "$out/sources.txt" > "$out/kept.txt"
	rm -rf "$out/kept-classes" && mkdir -p "$out/kept-classes"
	javac -nowarn -proc:none -encoding UTF-8 --release 8 -Xmaxerrs 100000 -cp "$cp" -d "$out/kept-classes" @"$out/kept.txt" > "$out/kept-errors.txt" 2>&1
	more=$(grep -oE "^$base/[^:]+\.java:[0-9]+: error" "$out/kept-errors.txt" | sed -E "s|^$base/||; s|:[0-9]+: error||" | sort -u)
	[ -z "$more" ] && break
	printf '%s\n' "$more" >> "$out/left-out.txt"; sort -u -o "$out/left-out.txt" "$out/left-out.txt"
done
python3 - "$base/pom.xml" "$out/left-out.txt" <<'PY'
import sys, re
pom, lst = sys.argv[1], sys.argv[2]
files = [l.strip() for l in open(lst) if l.strip().startswith('src/main/java/')]
body = ''.join('            <exclude>%s</exclude>\n' % f[len('src/main/java/'):] for f in files)
text = open(pom).read()
text = re.sub(r'(<!--LEFT-OUT-BEGIN-->\n).*?(\s*<!--LEFT-OUT-END-->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), text, flags=re.S)
open(pom, 'w').write(text)
print('%d files left out of the build' % len(files))
PY
grep -v '^src/main/java/' "$out/left-out.txt" | sed 's/^/not in the build and not excludable (fix it): /' || true
