# Rewrites AAR resources into the older syntax that Debian's aapt reads.
import re,sys,glob,os
# Rewrites AAR resources into the older syntax that aapt 1 reads.
root=sys.argv[1]
macros={}
for f in glob.glob(root+'/res/values*/*.xml'):
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f,encoding='utf-8').read()):
        macros[m.group(1)]=m.group(2).strip()
def sub(t):
    for _ in range(5):
        t2=re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        if t2==t: break
        t=t2
    return t
for f in glob.glob(root+'/res/**/*.xml', recursive=True):
    t=open(f,encoding='utf-8').read(); o=t
    if '/values' in f:
        t=re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
        t=re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', t)
    else:
        t=re.sub(r'"@id/', '"@+id/', t)
    t=re.sub(r'\sandroid:lStar="', ' app:lStar="', t)
    if 'app:lStar' in t and 'xmlns:app' not in t:
        t=re.sub(r'(<selector\b)', r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', t, count=1)
    t=sub(t)
    if t!=o: open(f,'w',encoding='utf-8').write(t)
# drop repeated attrs inside one declare-styleable, and dimens given as fractions
for f in glob.glob(root+'/res/values*/*.xml'):
    t=open(f,encoding='utf-8').read(); o=t
    def dedupe(m):
        seen=set(); out=[]
        for line in m.group(0).split('\n'):
            a=re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen: continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    t=re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, t, flags=re.S)
    t=re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    t=re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t=re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="lStar" format="float"/>', t)
    if t!=o: open(f,'w',encoding='utf-8').write(t)
