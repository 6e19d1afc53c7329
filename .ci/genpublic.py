#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: pins every resource that res/ defines to its id in
the committed R.java, and declares every id that layouts create. Fails on a resource R.java lacks."""
import os, re, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/example/doxue/R.java'), encoding='utf-8').read()
R = {}
for m in re.finditer(r'class (\w+) \{(.*?)\n    \}', rjava, re.S):
    R[m.group(1)] = dict(re.findall(r'int (\w+) = (0x[0-9a-f]+);', m.group(2)))
defined, ids = set(), set()
for d in sorted(os.listdir(res)):
    typ = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if typ == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            for t, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|bool|integer|declare-styleable)\s+name="([^"]+)"', text):
                defined.add(({'string-array': 'array', 'integer-array': 'array'}).get(t, t) + '/' + n)
            for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text):
                ids.add(n)
        else:
            defined.add(typ + '/' + f.split('.')[0])
            if f.endswith('.xml'):
                ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
defined |= {'id/' + i for i in ids}
bad = [r for r in sorted(defined) if r.split('/')[1].replace('.', '_') not in R.get(r.split('/')[0], {})]
if bad:
    sys.exit('not in R.java: ' + ', '.join(bad))
def key(r):
    t, n = r.split('/')
    return (t, int(R[t][n.replace('.', '_')], 16))
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by .ci/genpublic.py: pins each resource to its id in R.java. -->\n<resources>\n')
    for r in sorted(defined, key=key):
        t, n = r.split('/')
        out.write('    <public type="%s" name="%s" id="%s" />\n' % (t, n, R[t][n.replace('.', '_')]))
    out.write('</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by .ci/genpublic.py: ids that layouts create, declared for public.xml. -->\n<resources>\n')
    for i in sorted(ids):
        out.write('    <item type="id" name="%s" />\n' % i)
    out.write('</resources>\n')
