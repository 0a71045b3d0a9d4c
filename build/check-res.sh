#!/usr/bin/env bash
# Checks the R that aapt made (app/target/generated-sources/r, after `mvn test-compile`) against
# the code: every R.<type>.<name> of com.alvabex.tv.cast that src/main/java uses exists, and each
# styleable the views read by raw index has, at that index, the attribute
# src/main/res/values/attrs.xml declares there (its "<!-- n -->" comment).
set -euo pipefail
cd "$(dirname "$0")/.."
python3 - <<'PY'
import re, glob, sys
r = open('app/target/generated-sources/r/com/alvabex/tv/cast/R.java').read()
have = set()
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', r, re.S):
    for name in re.findall(r'public static final int(?:\[\])? (\w+)\s*=', body):
        have.add((cls, name))
bad = 0
for f in glob.glob('src/main/java/**/*.*', recursive=True):
    for m in re.finditer(r'(android\.)?\bR\.([a-z]+)\.(\w+)', open(f, encoding='utf-8', errors='replace').read()):
        if m.group(1) is None and (m.group(2), m.group(3)) not in have:
            print('missing R.%s.%s (%s)' % (m.group(2), m.group(3), f)); bad += 1
attrs = open('src/main/res/values/attrs.xml').read()
for sty, body in re.findall(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', attrs, re.S):
    for name, idx in re.findall(r'<attr name="(\w+)"[^>]*/> <!-- (\d+) -->', body):
        m = re.search(r'public static final int %s_%s\s*=\s*(\d+);' % (sty, name), r)
        if not m or m.group(1) != idx:
            print('R.styleable.%s_%s is %s, not %s' % (sty, name, m and m.group(1), idx)); bad += 1
print('R check: %d problem(s)' % bad)
sys.exit(1 if bad else 0)
PY
