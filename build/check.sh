#!/usr/bin/env bash
# Compiles every source file (ignoring the pom's exclude list) into a scratch directory and
# lists the files with errors. Usage: build/check.sh [OUT]   (run `mvn -q generate-sources` once first)
# Writes OUT/errors.log (javac's output) and OUT/bad.txt (files with errors).
set -u
cd "$(dirname "$0")/.."
OUT="${1:-target/check}"
mkdir -p "$OUT/classes"
if [ ! -s target/cp.txt ]; then
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
fi
CP="$(cat target/cp.txt):target/aar-classes"
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null | sort > "$OUT/files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:none \
    -cp "$CP" -d "$OUT/classes" @"$OUT/files.txt" > "$OUT/errors.log" 2>&1
grep -oE '^[^ :]+\.java:[0-9]+: error' "$OUT/errors.log" | sed 's/:[0-9]*: error//' | sort | uniq -c | sort -rn > "$OUT/bad.txt"
echo "$(wc -l < "$OUT/bad.txt") files with errors, $(grep -c ': error' "$OUT/errors.log") errors (see $OUT/errors.log, $OUT/bad.txt)"
