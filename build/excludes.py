#!/usr/bin/env python3
"""Recomputes the pom's exclude list: compiles the sources, drops the files with errors, and
repeats until the rest compiles. A file that compiled at HEAD may not become excluded unless
--grow is given (the list only shrinks); a new file may wait in it. Usage: build/excludes.py [--grow] (after generate-sources)."""
import os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
ROOTS = ['src/main/java', 'stubs', 'target/generated-sources/r']
OUT = 'target/excludes'
START, END = '<excludes>', '</excludes>'

def sources():
    files = []
    for root in ROOTS:
        for d, _, names in os.walk(root):
            files += [os.path.join(d, n) for n in names if n.endswith('.java')]
    return sorted(files)

def relative(path):
    for root in ROOTS:
        if path.startswith(root + '/'):
            return path[len(root) + 1:]
    return path

def compile_errors(files):
    cp = open('target/cp.txt').read().strip() + ':target/aar-classes'
    os.makedirs(OUT + '/classes', exist_ok=True)
    with open(OUT + '/files.txt', 'w') as f:
        f.write('\n'.join(files))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8',
                        '-Xmaxerrs', '100000', '-proc:none', '-cp', cp, '-d', OUT + '/classes',
                        '@' + OUT + '/files.txt'], capture_output=True, text=True)
    return set(re.findall(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M))

def main():
    pom = open('pom.xml').read()
    head, rest = pom.split(START, 1)
    old_body, tail = rest.split(END, 1)
    old = set(re.findall(r'<exclude>(.*?)</exclude>', old_body))
    grow = '--grow' in sys.argv
    files = sources()
    bad = set()
    while True:
        errors = compile_errors([f for f in files if f not in bad])
        if not errors:
            break
        bad |= errors
        print('excluded %d files' % len(bad), flush=True)
    excluded = sorted(relative(f) for f in bad)
    if not grow:
        tracked = set(relative(f) for f in subprocess.run(['git', 'ls-files'] + ROOTS[:2],
                      capture_output=True, text=True).stdout.split())
        new = (set(excluded) - old) & tracked
        if new and old:
            print('would newly exclude (fix these instead):\n  ' + '\n  '.join(sorted(new)))
            sys.exit(1)
    indent = '\n                        '
    body = ''.join(indent + '<exclude>%s</exclude>' % e for e in excluded) + '\n                    '
    open('pom.xml', 'w').write(head + START + body + END + tail)
    print('%d files excluded (was %d)' % (len(excluded), len(old)))

main()
