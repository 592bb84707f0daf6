#!/usr/bin/env bash
# Compiles ALL of src/main/java and stubs/ (what the pom's excludes leave out, too)
# against the build's class path, to see which files still fail. Run `mvn generate-sources` once first.
# Usage: build/compile-all.sh [out-dir] [more sources...]   (errors go to stdout)
set -u
top=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-/tmp/zsz-all}; shift || true
[ -f "$top/target/cp.txt" ] || mvn -q -o -f "$top/pom.xml" dependency:build-classpath -Dmdep.outputFile="$top/target/cp.txt" >/dev/null
rm -rf "$out"; mkdir -p "$out"
find "$top/src/main/java" "$top/stubs" "$top/target/generated-sources/r" -name '*.java' 2>/dev/null > "$out.list"
javac -nowarn -encoding UTF-8 -source 1.8 -target 1.8 -Xmaxerrs 100000 -d "$out" \
  -cp "$(cat "$top/target/cp.txt"):$top/target/classes" @"$out.list" "$@" 2>&1 | grep -v '^warning\|^Note:'
