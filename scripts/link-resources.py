#!/usr/bin/env python3
"""Links the app's resources with Debian's aapt (v1) for the Maven build and Robolectric.

Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes go into
target/classes, its res/ is made readable for aapt v1 (attr definitions gathered into one file,
<id> tags and forward @id references rewritten). Then aapt makes R for the app and for each library
package, and the linked resources reach Robolectric through test_config.properties.
"""
import copy, glob, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src/main/assets")
APP_RES = os.path.join(ROOT, "src/main/res")
OUT = sys.argv[1] if len(sys.argv) > 1 else None
out_r = os.path.join(OUT, "r") if OUT else os.path.join(T, "generated-sources/r")


def order(path):
    name = os.path.basename(path)
    return (2 if name.startswith("com.android.support") else 0 if name.startswith(("androidx", "com.google")) else 1, name)


def unpack(aar):
    dest = os.path.join(T, "aar", os.path.basename(aar)[:-4])
    moved = os.path.join(dest, "moved-attrs.xml")
    if os.path.exists(moved):
        return dest
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(T, "classes"), [n for n in z.namelist() if not n.startswith("META-INF")])
    found = ET.Element("resources")
    fix_res(os.path.join(dest, "res"), found)
    ET.ElementTree(found).write(moved, encoding="utf-8")
    return dest


def fix_res(res, found):
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            root = ET.fromstring(text.encode("utf-8"))
            for el in list(root):
                if el.tag == "attr":
                    found.append(el)
                    root.remove(el)
                elif el.tag == "id":
                    el.tag = "item"
                    el.set("type", "id")
                elif el.tag == "declare-styleable":
                    names = set()
                    for a in el.findall("attr"):
                        if a.get("name") in names:
                            el.remove(a)
                            continue
                        names.add(a.get("name"))
                        found.append(copy.deepcopy(a))
                        for k in list(a.attrib):
                            if k != "name":
                                del a.attrib[k]
                        for c in list(a):
                            a.remove(c)
            text = ET.tostring(root, encoding="unicode")
        else:
            text = text.replace('"@id/', '"@+id/')
        open(path, "w", encoding="utf-8").write(text)


def keep_attr(attrs, el):
    """The first definition with a format (or enum/flag values) wins."""
    name = el.get("name")
    known = attrs.get(name)
    if not name.startswith("android:") and (known is None or (known.get("format") is None and len(known) == 0)):
        attrs[name] = el


def main():
    os.makedirs(os.path.join(T, "classes"), exist_ok=True)
    dirs, packages, attrs = [], [], {}
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar")), key=order):
        dest = unpack(aar)
        for el in ET.parse(os.path.join(dest, "moved-attrs.xml")).getroot():
            keep_attr(attrs, el)
        if os.path.isdir(os.path.join(dest, "res")):
            dirs.append(os.path.join(dest, "res"))
        rtxt = os.path.join(dest, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read()).group(1)
            if pkg not in packages:
                packages.append(pkg)
    values = os.path.join(T, "res-attrs", "values")
    os.makedirs(values, exist_ok=True)
    root = ET.Element("resources")
    root.extend(attrs.values())
    ET.ElementTree(root).write(os.path.join(values, "attrs.xml"), encoding="utf-8")
    dirs.insert(0, os.path.join(T, "res-attrs"))
    os.makedirs(out_r, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", APP_RES]
    for d in dirs:
        cmd += ["-S", d]
    cmd += ["-A", ASSETS, "-I", FRAMEWORK, "--extra-packages", ":".join(packages),
            "-J", out_r, "-F", os.path.join(OUT or T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    if OUT:
        return
    config = os.path.join(T, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.mivitra.securephoto.vault\n"
                % (MANIFEST, os.path.join(T, "resources.ap_"), ASSETS))


main()
