#!/usr/bin/env python3
"""Copies the sources listed in build/sources.txt (and an optional extra list) into BUILD/src.

A line names a folder (taken whole, with its subfolders) or a file under src/main/java;
a line starting with '!' leaves that folder or file out again; '#' starts a comment.
"""
import os, shutil, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
java = os.path.join(base, 'src', 'main', 'java')
out = os.path.join(sys.argv[1], 'src')
lists = [os.path.join(base, 'build', 'sources.txt')] + [a for a in sys.argv[2:] if a]

# A folder or file that an extra list takes comes in even where sources.txt leaves it out.
take, drop, extra_take, extra_drop = set(), set(), set(), set()
for i, lst in enumerate(lists):
    for line in open(lst, encoding='utf-8'):
        line = line.split('#', 1)[0].strip().rstrip('/')
        if not line:
            continue
        (drop if line.startswith('!') else take).add(line.lstrip('!'))
        if i:
            (extra_drop if line.startswith('!') else extra_take).add(line.lstrip('!'))

def under(rel, names):
    return any(rel == n or rel.startswith(n + '/') for n in names)

chosen = []
for dp, dn, fn in os.walk(java):
    for f in fn:
        if not f.endswith(('.java', '.kt')):
            continue
        rel = os.path.relpath(os.path.join(dp, f), java)
        if under(rel, take) and not under(rel, extra_drop) and (not under(rel, drop) or under(rel, extra_take)):
            chosen.append(rel)

if os.path.isdir(out):
    shutil.rmtree(out)
for rel in chosen:
    os.makedirs(os.path.dirname(os.path.join(out, rel)), exist_ok=True)
    shutil.copy2(os.path.join(java, rel), os.path.join(out, rel))
print('select.py: %d source files' % len(chosen))
