#!/usr/bin/env python3
"""Make AAR resources (written for aapt2 / a recent compileSdk) digestible by Debian's aapt v1,
which links against Debian's framework-res.apk (Android 10, API 29), and repair the R.java
afterwards so the runtime (Robolectric SDK 35) sees the same styleables as a real build.

  aapt_compat.py prep LIBRES_DIR FRAMEWORK_ATTRS_TXT REMOVED_JSON
      - <id name="x"/>               -> <item type="id" name="x"/>   (aapt1 lacks the shorthand)
      - <attr name="android:X"/> in a <declare-styleable>, X newer than API 29 -> removed (noted)
      - android:X="..." attributes in XML files, X newer than API 29 -> removed (noted)
  aapt_compat.py fixr GEN_DIR REMOVED_JSON
      - puts every removed android:X back into the styleable int[] of each R.java (sorted by id,
        as aapt does) and rewrites the index constants, adding S_android_X.
"""
import json, os, re, sys

# ids of framework attrs newer than API 29 that AARs use; public ids never change.
# Add more from:  javap -cp android-all-*.jar -constants 'android.R$attr' | grep NAME
NEW_FRAMEWORK_ATTRS = {
    "lStar": 0x01010647,
}


def prep(libres, fw_attrs_txt, removed_json):
    fw = set(open(fw_attrs_txt).read().split())
    removed, dropped_xml_attrs = [], []
    for root, _, files in os.walk(libres):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            o = s
            s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            if os.path.basename(root).startswith("values"):
                def styleable(m):
                    name, body = m.group(1), m.group(2)
                    def attr(am):
                        a = am.group(1)
                        if a not in fw:
                            if a not in NEW_FRAMEWORK_ATTRS:
                                raise SystemExit(f"aapt_compat: android:{a} (in {p}) is not in the API 29 framework "
                                                 f"and has no id in NEW_FRAMEWORK_ATTRS: add it")
                            removed.append({"styleable": name, "attr": a})
                            return ""
                        return am.group(0)
                    body = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', attr, body)
                    return f'<declare-styleable name="{name}">{body}</declare-styleable>'
                s = re.sub(r'<declare-styleable\s+name="([^"]+)"\s*>(.*?)</declare-styleable>', styleable, s,
                           flags=re.S)
            else:
                def xattr(am):
                    if am.group(1) not in fw:
                        dropped_xml_attrs.append(f"{p}: android:{am.group(1)}")
                        return ""
                    return am.group(0)
                s = re.sub(r'\sandroid:([A-Za-z0-9_]+)="[^"]*"', xattr, s)
            if s != o:
                open(p, "w", encoding="utf-8").write(s)
    uniq = {(r["styleable"], r["attr"]) for r in removed}
    json.dump([{"styleable": a, "attr": b} for a, b in sorted(uniq)], open(removed_json, "w"), indent=1)
    for r in sorted(uniq):
        print(f"aapt_compat: removed android:{r[1]} from styleable {r[0]} (put back into R.java later)")
    for d in dropped_xml_attrs:
        print(f"aapt_compat: dropped attribute {d} (newer than the API 29 framework)")


def fixr(gen_dir, removed_json):
    removed = json.load(open(removed_json))
    if not removed:
        return
    n = 0
    for root, _, files in os.walk(gen_dir):
        if "R.java" not in files:
            continue
        p = os.path.join(root, "R.java")
        s = open(p, encoding="utf-8").read()
        for r in removed:
            S, a = r["styleable"], r["attr"]
            new_id = NEW_FRAMEWORK_ATTRS[a]
            m = re.search(r'(public static (?:final )?int\[\] ' + re.escape(S) + r' ?= ?\{)([^}]*)(\};)', s)
            if not m:
                continue
            ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
            if new_id in ids:
                continue
            new_ids = sorted(ids + [new_id])
            s = s[:m.start(2)] + "\n            " + ", ".join("0x%08x" % i for i in new_ids) + "\n        " + s[m.end(2):]

            def reindex(im):
                old = int(im.group(2))
                return f"{im.group(1)}{new_ids.index(ids[old])};"
            s = re.sub(r'(public static (?:final )?int ' + re.escape(S) + r'_[A-Za-z0-9_]+ ?= ?)(\d+);', reindex, s)
            final = "final " if re.search(r'public static final int ' + re.escape(S) + '_', s) else ""
            decl = f"        public static {final}int {S}_android_{a} = {new_ids.index(new_id)};\n"
            s = s[:m.start()] + decl + s[m.start():]
            n += 1
        open(p, "w", encoding="utf-8").write(s)
    print(f"aapt_compat: restored {len(removed)} framework attr(s) in {n} styleable(s) of R.java files")


if __name__ == "__main__":
    if sys.argv[1] == "prep":
        prep(*sys.argv[2:5])
    elif sys.argv[1] == "fixr":
        fixr(*sys.argv[2:4])
    else:
        raise SystemExit(__doc__)
