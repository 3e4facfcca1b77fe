"""Inlines aapt2's <macro> resources for aapt 1, in an unpacked library's res folder (argv[1]):
every @macro/name becomes the macro's value, and the definitions are dropped."""
import os
import re
import sys

res = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
defs = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
macros = {}
for path in files:
    with open(path, encoding='utf-8') as f:
        text = f.read()
    for name, value in defs.findall(text):
        macros[name] = value.strip()
    if '<macro ' in text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(defs.sub('', text))


def expand(value, depth=0):
    return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), value)


for path in files:
    with open(path, encoding='utf-8') as f:
        text = f.read()
    if '@macro/' in text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(expand(text))
