#!/usr/bin/env bash
# Compiles every Java file of the app and of stubs/, the ones left out of the Maven build too,
# and prints the number of javac errors per file (most first), then the total.
# Usage: build/compile-all.sh [OUTDIR]   (default target/all-files; full errors in OUTDIR/errors.txt)
# Needs one Maven build first (mvn -DskipTests package or mvn test) for the class path and the AARs.
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$(realpath -m "${1:-$base/target/all-files}")
rm -rf "$out/classes" && mkdir -p "$out/classes"
[ "$base/target/classpath.txt" -nt "$base/pom.xml" ] || mvn -q -f "$base/pom.xml" dependency:build-classpath -Dmdep.outputFile="$base/target/classpath.txt" >/dev/null
bash "$base/build/aapt.sh" "$base" "$out" "$base/target/aar" >/dev/null
cp=$(cat "$base/target/classpath.txt")
for j in "$base"/target/aar/*/classes.jar "$base"/target/aar/*/libs/*.jar; do [ -f "$j" ] && cp="$cp:$j"; done
find "$base/src/main/java" "$base/stubs" "$out/generated-sources/r" -name '*.java' 2>/dev/null > "$out/sources.txt"
javac -nowarn -proc:none -encoding UTF-8 --release 8 -Xmaxerrs 100000 -cp "$cp" -d "$out/classes" @"$out/sources.txt" > "$out/errors.txt" 2>&1
grep -oE "^$base/[^:]+\.java:[0-9]+: error" "$out/errors.txt" | sed -E "s|^$base/||; s|:[0-9]+: error||" | sort | uniq -c | sort -rn > "$out/per-file.txt"
cat "$out/per-file.txt"
echo "total: $(awk '{s+=$1} END {print s+0}' "$out/per-file.txt") errors in $(wc -l < "$out/per-file.txt") files"
