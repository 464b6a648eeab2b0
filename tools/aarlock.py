#!/usr/bin/env python3
"""aarlock.py - resolve Android (AAR + JAR) dependencies the way Gradle would
(highest version wins, Gradle module metadata variants, dependency constraints)
and print an explicit, fully pinned Maven <dependency> list with the right
<type> (aar / jar) and a '*:*' exclusion on each entry.

Why: Maven's own resolution (nearest wins, POMs only) picks versions Gradle
would not, treats AAR dependencies declared without <type> as missing jars,
and follows KMP 'root' POMs whose artifact is only a Kotlin metadata jar.

Usage:
  aarlock.py [--repo ~/.m2/repository] [--base lockfile] ROOT... > out.lock
     ROOT = group:artifact:version
  aarlock.py --pom out.lock      # print the <dependency> XML for a lock
Metadata (.pom, .module) is fetched with Maven itself
(maven-dependency-plugin:get -Dtransitive=false), so only the ordinary
Maven client talks to the registry.
"""
import json, os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor

REPO = os.path.expanduser("~/.m2/repository")
DEP_PLUGIN = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get"
MISSING = set()


def log(*a):
    print(*a, file=sys.stderr)


# ---------------------------------------------------------------- versions
def vkey(v):
    """Gradle-like ordering: 1.2.0-alpha01 < 1.2.0-beta01 < 1.2.0-rc01 < 1.2.0."""
    m = re.match(r"^([0-9]+(?:\.[0-9]+)*)(.*)$", v)
    if not m:
        return ((0,), 0, v)
    nums = tuple(int(x) for x in m.group(1).split("."))
    nums = nums + (0,) * (6 - len(nums))
    q = m.group(2).lstrip("-.").lower()
    if not q:
        return (nums, 9, ())
    order = {"dev": 0, "alpha": 1, "a": 1, "beta": 2, "b": 2, "rc": 3, "cr": 3}
    qm = re.match(r"([a-z]+)[-.]?([0-9]*)", q)
    rank = order.get(qm.group(1), 4) if qm else 4
    qn = int(qm.group(2)) if qm and qm.group(2) else 0
    return (nums, rank, (qn, q))


def vmax(a, b):
    if a is None:
        return b
    if b is None:
        return a
    return a if vkey(a) >= vkey(b) else b


def clean_version(v):
    if v is None:
        return None
    v = v.strip()
    m = re.match(r"^[\[\(]([^,\]\)]*)(?:,([^\]\)]*))?[\]\)]$", v)
    if m:  # a range: take its lower bound ([1.5.0] -> 1.5.0)
        return m.group(1).strip() or (m.group(2) or "").strip() or None
    return v


# ---------------------------------------------------------------- fetching
def path(g, a, v, ext, cls=None):
    name = f"{a}-{v}" + (f"-{cls}" if cls else "") + f".{ext}"
    return os.path.join(REPO, g.replace(".", "/"), a, v, name)


def fetch_one(item):
    g, a, v, ext = item
    p = path(g, a, v, ext)
    if os.path.exists(p):
        return item, True
    r = subprocess.run(["mvn", "-q", "-B", DEP_PLUGIN, f"-Dartifact={g}:{a}:{v}:{ext}",
                        "-Dtransitive=false"], capture_output=True, text=True,
                       cwd=tempfile.gettempdir())
    return item, os.path.exists(p)


def fetch_many(items):
    todo = [i for i in set(items) if i not in MISSING and not os.path.exists(path(*i))]
    if todo:
        log(f"  fetching {len(todo)} metadata files ...")
        with ThreadPoolExecutor(4) as ex:
            for item, ok in ex.map(fetch_one, todo):
                if not ok:
                    MISSING.add(item)
                    log("  not served:", ":".join(item))


# ---------------------------------------------------------------- metadata
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_tree(g, a, v):
    p = path(g, a, v, "pom")
    if not os.path.exists(p):
        return None
    return ET.parse(p).getroot()


def txt(el, tag):
    e = el.find(NS + tag)
    return e.text.strip() if e is not None and e.text else None


def pom_model(g, a, v, depth=0):
    """Effective-ish model: properties, dependencyManagement, deps (parent chain)."""
    root = pom_tree(g, a, v)
    if root is None:
        return None
    props, dm = {}, {}
    par = root.find(NS + "parent")
    if par is not None and depth < 6:
        pg, pa, pv = txt(par, "groupId"), txt(par, "artifactId"), txt(par, "version")
        fetch_many([(pg, pa, pv, "pom")])
        pm = pom_model(pg, pa, pv, depth + 1)
        if pm:
            props.update(pm["props"])
            dm.update(pm["dm"])
    props.update({"project.version": v, "project.groupId": g, "version": v,
                  "pom.version": v, "project.parent.version": txt(par, "version") if par is not None else v})
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()

    def sub(s):
        for _ in range(5):
            if s and "${" in s:
                s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    dme = root.find(NS + "dependencyManagement/" + NS + "dependencies")
    if dme is not None:
        for d in dme.findall(NS + "dependency"):
            dg, da, dv = sub(txt(d, "groupId")), sub(txt(d, "artifactId")), sub(txt(d, "version"))
            if txt(d, "scope") == "import":
                fetch_many([(dg, da, dv, "pom")])
                im = pom_model(dg, da, dv, depth + 1)
                if im:
                    for k, val in im["dm"].items():
                        dm.setdefault(k, val)
            else:
                dm[(dg, da)] = dv
    deps = []
    de = root.find(NS + "dependencies")
    if de is not None:
        for d in de.findall(NS + "dependency"):
            scope = txt(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or (txt(d, "optional") == "true"):
                continue
            dg, da = sub(txt(d, "groupId")), sub(txt(d, "artifactId"))
            dv = sub(txt(d, "version")) or dm.get((dg, da))
            excl = set()
            ee = d.find(NS + "exclusions")
            if ee is not None:
                for x in ee.findall(NS + "exclusion"):
                    excl.add((txt(x, "groupId"), txt(x, "artifactId")))
            deps.append(dict(g=dg, a=da, v=clean_version(dv), type=txt(d, "type"),
                             classifier=txt(d, "classifier"), excl=excl))
    return dict(props=props, dm=dm, deps=deps, packaging=txt(root, "packaging") or "jar",
                gradle="published-with-gradle-metadata" in open(path(g, a, v, "pom")).read())


def pick_variant(variants):
    def score(var):
        at = var.get("attributes", {})
        if at.get("org.gradle.usage") != "java-runtime":
            return -1
        if at.get("org.gradle.category", "library") != "library":
            return -1
        env = at.get("org.gradle.jvm.environment")
        plat = at.get("org.jetbrains.kotlin.platform.type")
        if env == "non-jvm" or plat in ("common", "native", "js", "wasm"):
            return -1
        if env == "android" or plat == "androidJvm" or at.get("org.gradle.libraryelements") == "aar":
            return 3
        if env in (None, "standard-jvm") and plat in (None, "jvm"):
            return 2
        return 1
    best = max(variants, key=score, default=None)
    return best if best is not None and score(best) >= 0 else None


class Node:
    def __init__(self):
        self.deps = []          # list of dict(g,a,v,excl)
        self.constraints = []   # list of (g,a,v)
        self.artifact = None    # (type, classifier) or None
        self.redirect = None    # (g,a,v) when the variant is 'available-at'


NODES = {}


def node(g, a, v):
    key = (g, a, v)
    if key in NODES:
        return NODES[key]
    n = Node()
    NODES[key] = n
    pm = pom_model(g, a, v)
    if pm is None:
        n.artifact = None
        n.missing = True
        return n
    n.missing = False
    mod = path(g, a, v, "module")
    if pm["gradle"] and os.path.exists(mod):
        m = json.load(open(mod))
        var = pick_variant(m.get("variants", []))
        if var is None:
            log(f"  no JVM/Android runtime variant in {g}:{a}:{v}")
            return n
        if "available-at" in var:
            at = var["available-at"]
            n.redirect = (at["group"], at["module"], at["version"])
            n.deps.append(dict(g=at["group"], a=at["module"], v=at["version"], excl=set()))
            return n
        files = [f["url"] for f in var.get("files", [])]
        for f in files:
            base = f"{a}-{v}"
            if f.endswith(".aar") or f.endswith(".jar"):
                ext = f.rsplit(".", 1)[1]
                stem = f[: -len(ext) - 1]
                cls = stem[len(base) + 1:] if stem.startswith(base + "-") else None
                n.artifact = (ext, cls)
                break
        for d in var.get("dependencies", []):
            ver = d.get("version", {})
            dv = clean_version(ver.get("strictly") or ver.get("requires") or ver.get("prefers"))
            cat = d.get("attributes", {}).get("org.gradle.category")
            if cat in ("platform", "enforced-platform"):
                # a BOM/platform: its constraints apply, it brings no artifact
                n.deps.append(dict(g=d["group"], a=d["module"], v=dv, excl=set(), platform=True))
                continue
            excl = {(x.get("group", "*"), x.get("module", "*")) for x in d.get("excludes", [])}
            n.deps.append(dict(g=d["group"], a=d["module"], v=dv, excl=excl))
        for c in var.get("dependencyConstraints", []):
            ver = c.get("version", {})
            cv = clean_version(ver.get("strictly") or ver.get("requires") or ver.get("prefers"))
            if cv:
                n.constraints.append((c["group"], c["module"], cv))
        return n
    # plain POM
    pk = pm["packaging"]
    if pk == "pom":
        n.artifact = None
    elif pk == "aar":
        n.artifact = ("aar", None)
    else:
        n.artifact = ("jar", None)
    for d in pm["deps"]:
        if d["v"] is None:
            log(f"  {g}:{a}:{v}: no version for {d['g']}:{d['a']}")
            continue
        n.deps.append(d)
    if pk == "pom":  # a BOM-like pom with dependencyManagement: constraints
        pass
    return n


def excluded(g, a, excl):
    for eg, ea in excl:
        if eg in ("*", g, None) and ea in ("*", a, None):
            return True
    return False


def resolve(roots, force=None):
    sel = {}
    for g, a, v in roots:
        sel[(g, a)] = vmax(sel.get((g, a)), v)
    force = force or {}
    for it in range(30):
        requested = dict()
        cons = dict()
        seen = set()
        order = []
        frontier = [((g, a), frozenset()) for g, a, v in roots]
        while frontier:
            # make sure the metadata of the whole frontier is on disk
            need = []
            unversioned = [f for f in frontier if not (force.get(f[0]) or sel.get(f[0]) or cons.get(f[0]))]
            for f in unversioned:
                log(f"  no version yet for {f[0][0]}:{f[0][1]} (left out this round)")
            frontier = [f for f in frontier if f not in unversioned]
            for (ga, ex) in frontier:
                if not sel.get(ga):
                    sel[ga] = cons.get(ga)
                v = force.get(ga) or sel.get(ga)
                need.append((ga[0], ga[1], v, "pom"))
            fetch_many(need)
            need_mod = []
            for (ga, ex) in frontier:
                v = force.get(ga) or sel.get(ga)
                if os.path.exists(path(ga[0], ga[1], v, "pom")) and \
                        "published-with-gradle-metadata" in open(path(ga[0], ga[1], v, "pom")).read():
                    need_mod.append((ga[0], ga[1], v, "module"))
            fetch_many(need_mod)
            nxt = []
            for (ga, ex) in frontier:
                if (ga, ex) in seen:
                    continue
                seen.add((ga, ex))
                v = force.get(ga) or sel.get(ga)
                if ga not in [o for o in order]:
                    order.append(ga)
                n = node(ga[0], ga[1], v)
                for (cg, ca, cv) in n.constraints:
                    cons[(cg, ca)] = vmax(cons.get((cg, ca)), cv)
                for d in n.deps:
                    dga = (d["g"], d["a"])
                    if excluded(d["g"], d["a"], ex):
                        continue
                    if d.get("platform"):
                        fetch_many([(d["g"], d["a"], d["v"], "pom"), (d["g"], d["a"], d["v"], "module")])
                        pn = node(d["g"], d["a"], d["v"])
                        for (cg, ca, cv) in pn.constraints:
                            cons[(cg, ca)] = vmax(cons.get((cg, ca)), cv)
                        continue
                    requested[dga] = vmax(requested.get(dga), d["v"])
                    if not sel.get(dga):
                        sel[dga] = d["v"]
                    nxt.append((dga, frozenset(ex | d.get("excl", set()))))
            frontier = nxt
        changed = False
        for ga in order:
            nv = vmax(sel.get(ga), requested.get(ga))
            if ga in cons:
                nv = vmax(nv, cons[ga])
            if nv != sel.get(ga):
                log(f"  iteration {it}: {ga[0]}:{ga[1]} {sel.get(ga)} -> {nv}")
                sel[ga] = nv
                changed = True
        if not changed:
            out = []
            for ga in order:
                v = force.get(ga) or sel[ga]
                n = NODES[(ga[0], ga[1], v)]
                if getattr(n, "missing", False):
                    log(f"WARNING: metadata of {ga[0]}:{ga[1]}:{v} not served")
                    out.append((ga[0], ga[1], v, "MISSING", None))
                elif n.artifact:
                    out.append((ga[0], ga[1], v, n.artifact[0], n.artifact[1]))
            return sorted(set(out))
    raise SystemExit("no fixpoint")


def to_pom(lines, scope=None):
    xs = []
    for ln in lines:
        ln = ln.strip()
        if not ln or ln.startswith("#"):
            continue
        parts = ln.split(":")
        g, a, v, t = parts[:4]
        cls = parts[4] if len(parts) > 4 and parts[4] else None
        s = f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        if t != "jar":
            s += f"<type>{t}</type>"
        if cls:
            s += f"<classifier>{cls}</classifier>"
        if scope:
            s += f"<scope>{scope}</scope>"
        s += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        xs.append(s)
    return "\n".join(xs)


def main(argv):
    global REPO
    args = list(argv)
    if "--repo" in args:
        i = args.index("--repo"); REPO = os.path.expanduser(args[i + 1]); del args[i:i + 2]
    if args and args[0] == "--pom":
        scope = args[2] if len(args) > 2 else None
        print(to_pom(open(args[1]).read().splitlines(), scope))
        return
    base = set()
    if "--minus" in args:  # print only entries not in this other lock
        i = args.index("--minus"); base = {l.strip() for l in open(args[i + 1]) if l.strip()}; del args[i:i + 2]
    force = {}
    while "--force" in args:
        i = args.index("--force"); g, a, v = args[i + 1].split(":"); force[(g, a)] = v; del args[i:i + 2]
    roots = [tuple(r.split(":")) for r in args]
    res = resolve(roots, force)
    for g, a, v, t, c in res:
        line = f"{g}:{a}:{v}:{t}" + (f":{c}" if c else "")
        if line not in base:
            print(line)


if __name__ == "__main__":
    main(sys.argv[1:])
