#!/usr/bin/env bash
# Builds each stand-in native library stubs/native/NAME.c into $OUT/libNAME.so with gcc (JNI
# headers from $JAVA_HOME). A file's "LIBS:" comment line names what it links with. Run by Maven
# (app/pom.xml); the tests and starts put $OUT on java.library.path.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p "$OUT"
for src in *.c; do
  lib="$OUT/lib${src%.c}.so"
  [ "$lib" -nt "$src" ] && continue
  libs=$(sed -n 's/^ \* LIBS:\(.*\)$/\1/p' "$src")
  gcc -O2 -Wall -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$lib" "$src" $libs
done
