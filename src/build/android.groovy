// Build step run by gmavenplus in generate-sources (see pom.xml):
// 1. mirrors the sources of src/main/java that not-yet-built.txt does not name into target/built-src;
// 2. unpacks each AAR dependency and puts its classes.jar (and libs/*.jar) on the class paths;
// 3. runs Debian's aapt over the app's and the libraries' resources: R classes and the resource
//    package that Robolectric loads (target/resources.ap_, named in test_config.properties).
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper
import java.nio.file.Files

def base = project.basedir
def target = new File(project.build.directory)
def ant = new AntBuilder()

// 1. sources
def listed = new File(base, 'not-yet-built.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def srcRoot = new File(base, 'src/main/java')
def built = new File(target, 'built-src')
ant.delete(dir: built, quiet: true)
built.mkdirs()
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
    def rel = base.toPath().relativize(f.toPath()).toString()
    if (listed.contains(rel)) return
    def link = new File(built, srcRoot.toPath().relativize(f.toPath()).toString())
    link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath())
}
def rDir = new File(target, 'generated-sources/r')
project.addCompileSourceRoot(rDir.path)
def stubSrc = new File(base, 'stubs/src')
if (stubSrc.exists()) project.addCompileSourceRoot(stubSrc.path)
def stubServer = new File(base, 'stubs/server')
if (stubServer.exists()) project.addTestCompileSourceRoot(stubServer.path)

// 2. AARs
def aarDir = new File(target, 'aar')
def libRes = [:]   // package -> res dir
def extra = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, "${a.groupId}_${a.artifactId}_${a.baseVersion}")
    if (!dir.exists()) {
        ant.unzip(src: a.file, dest: dir) {
            patternset { include(name: 'classes.jar'); include(name: 'libs/*.jar'); include(name: 'res/**'); include(name: 'AndroidManifest.xml') }
        }
    }
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = handler
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '-' + j.name, a.versionRange, a.scope, 'jar', null, handler)
        x.file = j
        extra << x
    }
    def res = new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (res.exists() && res.list().length > 0 && manifest.exists()) {
        def pkg = new XmlSlurper().parse(manifest).@package.text()
        if (pkg) libRes[pkg] = res
    }
}
project.artifacts.addAll(extra)

// 3. resources
def framework = project.properties['android.framework.res']
def aapt = project.properties['aapt']
def known = new File(aarDir, 'framework-res.txt')
if (!known.exists()) {
    def names = (aapt + ' dump resources ' + framework).execute().text.readLines()
            .collect { (it =~ /spec resource 0x[0-9a-f]+ android:(\w+\/\w+)/) }.findAll { it.find() }.collect { it.group(1) }
    aarDir.mkdirs()
    known.text = names.join('\n')
}
def frameworkRes = known.readLines() as Set
def attrs = frameworkRes.findAll { it.startsWith('attr/') }.collect { it.substring(5) } as Set
// aapt 1 links against Debian's API 29 framework: drop what names newer framework attributes
libRes.values().each { File res ->
    def stamp = new File(res.parentFile, '.patched')
    if (stamp.exists()) return
    res.listFiles().findAll { it.name =~ /-v(3\d|[4-9]\d)$/ }.each { ant.delete(dir: it, quiet: true) }
    // aapt 1 knows neither <macro> (its uses take its value) nor the <id> tag
    def macros = [:]
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.name.endsWith('.xml')) (f.text =~ /<macro name="(\w+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
    }
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.text
        def u = t.replaceAll(/(?m)^\s*<macro name="\w+">[^<]*<\/macro>\s*$\n?/, '')
                .replaceAll(/@macro\/(\w+)/) { all, n -> macros[n] }
                .replaceAll(/<id name="(\w+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/<dimen name="(\w+)">([\d.]+%)<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
                .replaceAll(/<attr format="\w+" name="(android:\w+)"\s*\/>/, '<attr name="$1"/>')
        if (f.parentFile.name.startsWith('layout')) u = u.replace('"@id/', '"@+id/')   // forward references
        if (u != t) f.text = u
    }
    def droppedHere = []
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def changed = false
        def styleable = null
        def out = f.readLines().findResults { String line ->
            def ds = line =~ /<declare-styleable name="(\w+)"/
            if (ds.find()) styleable = ds.group(1)
            def m = line =~ /(?:(?<![@?\w])android:|[@?]android:attr\/|\?android:(?=\w+(?![\w\/])))(\w+)/
            def bad = []
            while (m.find()) { def n = m.group(1); if (!attrs.contains(n)) bad << n }
            def r = line =~ /@android:(\w+\/\w+)/
            def badRef = false
            while (r.find()) { if (r.group(1).startsWith('attr/') ? !attrs.contains(r.group(1).substring(5)) : !frameworkRes.contains(r.group(1))) badRef = true }
            if (!bad && !badRef) return line
            changed = true
            def da = line =~ /<attr name="android:(\w+)"/
            if (styleable && da.find() && !attrs.contains(da.group(1))) droppedHere << "${styleable} ${da.group(1)}"
            if (badRef || line.contains('<item') || line.contains('<attr') || line.contains('?android:')) return null
            bad.inject(line) { l, n -> l.replaceAll(/android:${n}="[^"]*"/, '') }
        }
        if (changed) f.text = out.join('\n') + '\n'
    }
    new File(res.parentFile, 'dropped-attrs.txt').text = droppedHere.join('\n')
    stamp.text = ''
}
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', framework, '-J', rDir.path, '-F', apk.path,
           '-S', new File(base, 'src/main/res').path]
libRes.values().each { cmd += ['-S', it.path] }
def appPackages = (project.properties['android.extra.packages'] ?: '').split(/[\s:,]+/).findAll { it }
def extraPackages = libRes.keySet() + appPackages
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// the styleable attributes dropped above get their API 35 ids back in every R (arrays kept in id order),
// so that the libraries' index fields (ColorStateListItem_android_lStar) exist at run time
def dropped = libRes.values().collect { new File(it.parentFile, 'dropped-attrs.txt') }.findAll { it.exists() }
        .collectMany { it.readLines() }.findAll { it }.unique()
if (dropped) {
    def jar = project.artifacts.find { it.artifactId == 'android-all' }.file
    def attrClass = new URLClassLoader([jar.toURI().toURL()] as URL[], (ClassLoader) null).loadClass('android.R$attr')
    rDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.name != 'R.java') return
        def t = f.text
        dropped.each { String rec ->
            def (s, a) = rec.split(' ')
            def m = t =~ /(?s)(public static final int\[\] ${s} = \{)([^}]*)(\};)(.*?)(?=public static final int\[\] |\z)/
            if (!m.find()) return
            def old = m.group(2).split(',')*.trim().findAll { it }.collect { Long.decode(it) }
            long id = attrClass.getField(a).getInt(null)
            def ids = (old + id).sort()
            def body = m.group(4).replaceAll(/(public static final int ${s}_\w+ = )(\d+);/) { all, p, i -> p + ids.indexOf(old[i as int]) + ';' }
            t = t.substring(0, m.start()) + m.group(1) + '\n            ' + ids.collect { String.format('0x%08x', it) }.join(', ') +
                    '\n        ' + m.group(3) + "\n        public static final int ${s}_android_${a} = ${ids.indexOf(id)};" + body + t.substring(m.end())
        }
        f.text = t
    }
}

def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${apk.path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_custom_package=com.welvelia.android.normeren
"""
