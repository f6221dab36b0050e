#!/usr/bin/env python3
"""Makes kotlinc plugin jars built for kotlin-compiler-embeddable usable by kotlin-maven-plugin.

kotlin-maven-plugin 2.1 runs the plain kotlin-compiler (com.intellij.*), while the compose and
parcelize plugin jars refer to the relocated org.jetbrains.kotlin.com.intellij.*. This copies
each jar given, with those names put back in the class files' constant pools.
Usage: kotlin-plugins.py OUT_DIR JAR...   (writes OUT_DIR/<artifactId without version>.jar)
"""
import os, re, struct, sys, zipfile

OLD = (b'org/jetbrains/kotlin/com/intellij', b'org.jetbrains.kotlin.com.intellij')
NEW = (b'com/intellij', b'com.intellij')
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def fix_class(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            s = data[pos + 3:pos + 3 + n]
            for o, w in zip(OLD, NEW):
                s = s.replace(o, w)
            out.append(bytes([1]) + struct.pack('>H', len(s)) + s)
            pos += 3 + n
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b''.join(out)

out_dir = sys.argv[1]
os.makedirs(out_dir, exist_ok=True)
for jar in sys.argv[2:]:
    name = re.sub(r'-[0-9][^/]*\.jar$', '.jar', os.path.basename(jar))
    dest = os.path.join(out_dir, name)
    if os.path.exists(dest) and os.path.getmtime(dest) >= os.path.getmtime(jar):
        continue
    with zipfile.ZipFile(jar) as zin, zipfile.ZipFile(dest + '.tmp', 'w', zipfile.ZIP_DEFLATED) as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename.endswith('.class'):
                data = fix_class(data)
            zout.writestr(info, data)
    os.replace(dest + '.tmp', dest)
