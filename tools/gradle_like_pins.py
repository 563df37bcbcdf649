#!/usr/bin/env python3
"""Emulate Gradle's dependency resolution ("highest version wins" + androidx/KMP family
alignment) over the POMs of the direct dependencies in pom.xml and print the androidx / kotlin
<dependencyManagement> entries that make Maven resolve the same graph.

Why: androidx POMs pin siblings with hard ranges like [1.13.0], which Maven's nearest-wins
cannot reconcile ("Could not resolve version conflict"), and Maven would otherwise pick old
versions; dependencyManagement is keyed by type, so each artifact gets one entry per type
(jar/aar) under which some POM names it.  AAR-only artifacts that some POM names as type jar
(Maven would look for a .jar that does not exist) are excluded in that POM's managed entry and
printed after a line "<!-- EXTRA -->" as direct dependencies of type aar.

usage: gradle_like_pins.py pom.xml > pins.out     (tools/update-pins.sh splices it into pom.xml)
Roots: the <dependencies> of pom.xml outside the generated "extra" block (scope test -> test
roots), versions resolved from <properties>; the property compose.bom.version, if set, names
androidx.compose:compose-bom, whose managed versions are forced.
Missing POMs are fetched with one `mvn dependency:resolve` per BFS round.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
from collections import defaultdict
M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
PIN = re.compile(r"^(androidx\.|org\.jetbrains\.kotlin|com\.google\.android\.material|org\.jspecify|com\.google\.dagger|dev\.chrisbanes|com\.google\.accompanist|io\.coil-kt|com\.airbnb|com\.github|com\.google\.android\.play|io\.sentry|com\.jakewharton|io\.reactivex)")
# groups whose artifacts are always released together (Gradle aligns them via constraints)
ATOMIC = re.compile(r"^androidx\.(compose\.(ui|runtime|foundation|animation)|lifecycle|navigation|activity|fragment|"
                    r"savedstate|collection|window|emoji2|arch\.core|appcompat|navigationevent|tracing|"
                    r"compose\.material3)$")

def vkey(v):
    m = re.match(r"^([\d.]+)(?:-(alpha|beta|rc)(\d+))?", v)
    if not m: return ((0,), 0, 0)
    nums = tuple(int(x) for x in m.group(1).strip(".").split(".") if x)
    q = {"alpha": 1, "beta": 2, "rc": 3, None: 4}[m.group(2)]
    return (nums, q, int(m.group(3) or 0))

def clean(v):
    v = v.strip()
    m = re.match(r"^\[([^,\]]+)(?:,\s*\1)?\]$", v)
    return m.group(1) if m else v

def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

def fetch(gavs):
    gavs = sorted({x for x in gavs if not os.path.exists(pom_path(*x))})
    if not gavs: return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in gavs)
    d = tempfile.mkdtemp()
    open(os.path.join(d, "pom.xml"), "w").write(
        f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion><groupId>x</groupId>"
        f"<artifactId>fetch</artifactId><version>1</version><dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"],
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)

def read(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        print(f"<!-- WARNING: no POM for {g}:{a}:{v} -->", file=sys.stderr); return None, []
    root = ET.parse(p).getroot()
    pack = (root.findtext(NS + "packaging") or "jar").strip()
    out = []
    deps = root.find(NS + "dependencies")
    for d in (deps if deps is not None else []):
        scope = (d.findtext(NS + "scope") or "compile").strip()
        if scope not in ("compile", "runtime") or (d.findtext(NS + "optional") or "").strip() == "true":
            continue
        dv = d.findtext(NS + "version")
        if not dv or "${" in dv: continue
        out.append((d.findtext(NS + "groupId").strip(), d.findtext(NS + "artifactId").strip(), clean(dv),
                    (d.findtext(NS + "type") or "jar").strip()))
    return pack, out

def bom_versions(g, a, v):
    fetch([(g, a, v)])
    r = ET.parse(pom_path(g, a, v)).getroot()
    dm = r.find(NS + "dependencyManagement")
    return {(d.findtext(NS + "groupId"), d.findtext(NS + "artifactId")): d.findtext(NS + "version")
            for d in dm.iter(NS + "dependency")}

def family(g, a):
    m = re.match(r"(kotlinx-(coroutines|serialization|io))-", a)
    if g == "org.jetbrains.kotlinx" and m:  # released together (Gradle aligns them via their BOM)
        return (g, m.group(1) + "-*")
    return (g, re.sub(r"-(android|jvm|desktop)$", "", a)) if not ATOMIC.match(g) else (g, "*")

def main():
    roots, forced, testroots = [], {}, set()
    text = re.sub(r"<!-- BEGIN extra -->.*?<!-- END extra -->", "", open(sys.argv[1]).read(), flags=re.S)
    pom = ET.fromstring(text)
    props = {c.tag.replace(NS, ""): (c.text or "").strip() for c in pom.find(NS + "properties")}
    subst = lambda v: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), v or "")
    if props.get("compose.bom.version"):
        forced.update(bom_versions("androidx.compose", "compose-bom", props["compose.bom.version"]))
    for d in pom.find(NS + "dependencies").findall(NS + "dependency"):
        g, a, v = (subst(d.findtext(NS + x)).strip() for x in ("groupId", "artifactId", "version"))
        if not v or (d.findtext(NS + "scope") or "") in ("provided", "system"): continue
        if (d.findtext(NS + "scope") or "") == "test": testroots.add((g, a))
        roots.append((g, a, v)); forced[(g, a)] = v
    chosen = {}
    while True:
        best = dict(chosen)
        seen, types, packs, edges, depsof = set(), defaultdict(set), {}, set(), {}
        frontier = [(g, a, forced.get((g, a), best.get((g, a), v))) for g, a, v in roots]
        for g, a, v in roots: types[(g, a)].add("?")
        while frontier:
            fetch(frontier)
            nxt = []
            for g, a, v in frontier:
                if (g, a, v) in seen: continue
                seen.add((g, a, v))
                pack, deps = read(g, a, v)
                if pack: packs[(g, a)] = pack
                depsof[(g, a)] = [(dg, da) for dg, da, _, _ in deps]
                for dg, da, dv, dt in deps:
                    edges.add(((g, a), (dg, da), dt))
                    types[(dg, da)].add(dt)
                    k = (dg, da)
                    if k not in best or vkey(dv) > vkey(best[k]):
                        best[k] = dv
                    nxt.append((dg, da, forced.get(k, best[k])))
            frontier = [x for x in nxt if x not in seen]
        for k, v in forced.items():
            if k in types: best[k] = v
        # align families / atomic groups to their highest version (forced ones win)
        fam = defaultdict(list)
        for (g, a), v in best.items(): fam[family(g, a)].append(((g, a), v))
        new = {}
        for members in fam.values():
            fv = [v for k, v in members if k in forced]
            top = max(fv, key=vkey) if fv else max((v for _, v in members), key=vkey)
            for k, v in members: new[k] = forced.get(k, top)
        if new == chosen: break
        chosen = new
    def kmp_root(k):
        return any(c == (k[0], k[1] + "-android") for c in depsof.get(k, []))
    excl = defaultdict(set); extra = set()
    for par, ch, dt in edges:
        if dt == "jar" and packs.get(ch) == "aar" and not kmp_root(ch):
            excl[par].add(ch); extra.add(ch)
    # which artifacts are reachable from main roots (else: test scope)
    main, stack = set(), [(g, a) for g, a, _ in roots if (g, a) not in testroots]
    while stack:
        k = stack.pop()
        if k in main: continue
        main.add(k); stack.extend(depsof.get(k, []))
    for (g, a), v in sorted(chosen.items()):
        if not PIN.match(g): continue
        ex = "".join(f"<exclusion><groupId>{eg}</groupId><artifactId>{ea}</artifactId></exclusion>"
                     for eg, ea in sorted(excl.get((g, a), ())))
        ex = f"<exclusions>{ex}</exclusions>" if ex else ""
        ts = {t for t in types[(g, a)] if t != "?"}
        pk = packs.get((g, a), "jar")
        ts.add("aar" if pk == "aar" else ("pom" if pk == "pom" else "jar"))
        for t in sorted(ts):
            tt = "" if t == "jar" else f"<type>{t}</type>"
            print(f"      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{tt}{ex}</dependency>")
    print("<!-- EXTRA -->")
    for g, a in sorted(extra - {(g, a) for g, a, _ in roots}):
        sc = "" if (g, a) in main else "<scope>test</scope>"
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><type>aar</type>{sc}</dependency>")

main()
