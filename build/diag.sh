#!/bin/bash
# Java-only check, for work in progress: compiles with javac the .java files of build/sources.txt
# plus the given lists (same syntax), without kotlinc, and prints javac's errors. Kotlin classes
# that are not yet built show up as missing symbols. Needs one `mvn compile -DbuildDir=BUILD` first
# (for the AAR classes, the R classes and classpath.txt).
# Usage: build/diag.sh BUILD_DIR [LIST ...]
set -e
cd "$(dirname "$0")/.."
B=$(cd "$1" && pwd); shift
python3 build/select.py "$B/diag" "$@" >/dev/null
rm -rf "$B/diag/classes"; mkdir -p "$B/diag/classes"
AA=$(find ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2 -name '*.jar' | head -1)
find "$B/diag/src" -name '*.java' > "$B/diag/files.txt"
javac -d "$B/diag/classes" -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 \
  -cp "$B/classes:$(cat $B/classpath.txt):$AA" -sourcepath "$B/diag/src:stubs/java:$B/generated-sources/r" \
  @"$B/diag/files.txt" 2>&1 | sed "s|$B/diag/src/||" || true
