// Run by gmavenplus-plugin in the generate-sources phase (see pom.xml). Bound variables: project, log.
//
// Maven resolves <type>aar</type> dependencies (and their transitive deps) but never puts an .aar on a
// class path. This script, for every resolved AAR of the project (including test-scoped ones such as
// Robolectric's androidx.test:monitor):
//   1. unpacks it to target/aars/<groupId>/<artifactId>-<version>/ (skipped when already up to date);
//   2. points the resolved Artifact at the unpacked classes.jar and gives it an artifact handler that is
//      "added to class path", so the compile / test-compile / surefire class paths that Maven computes
//      afterwards (project.getCompileClasspathElements() etc.) contain classes.jar;
// then it
//   3. runs Debian's aapt once over src/main/res plus every non-test AAR's res/ folder, producing
//      R.java for the library package, for each extra package in ${android.extraRPackages} and for every
//      AAR package that has resources (target/generated-sources/aapt), and the binary resources apk
//      target/aapt/resources.ap_;
//   4. writes com/android/tools/test_config.properties (Robolectric's "build system API") into a generated
//      test-resources folder that is added to the build.
//
// Maven resolves the project's dependencies once per build, before the first mojo that needs them, for the
// union of scopes the whole build plan needs, so patching the resolved Artifact objects here is seen by
// kotlin-maven-plugin, maven-compiler-plugin and maven-surefire-plugin later in the same build.

import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource

def props = project.properties
def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def genR = new File(target, 'generated-sources/aapt')
def aaptOut = new File(target, 'aapt')
def apk = new File(aaptOut, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def mainRes = new File(base, 'src/main/res')
def aapt = props['aapt.executable'] ?: 'aapt'
def frameworkRes = props['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk'
def extraPackages = (props['android.extraRPackages'] ?: '').split(/[,:\s]+/).findAll { it }

if (!new File(frameworkRes).isFile() || !System.getenv('PATH').split(File.pathSeparator).any { new File(it, aapt).canExecute() } && !new File(aapt).canExecute()) {
    throw new IllegalStateException("aapt or ${frameworkRes} missing: apt-get update && apt-get install -y aapt android-framework-res")
}

def classpathAar = new DefaultArtifactHandler('aar')
classpathAar.extension = 'aar'
classpathAar.language = 'java'
classpathAar.addedToClasspath = true

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) {
                throw new IllegalStateException("bad zip entry ${e.name} in ${zip}")
            }
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
}

// AAR resources are written for aapt2; Debian's aapt is aapt1. Rewrite the three aapt2-only constructs met so far:
//  - <id name="x"/>                            -> <item type="id" name="x"/>
//  - <attr format="..." name="android:foo"/>   -> <attr name="android:foo"/>  (aapt1 takes it as a redefinition)
//  - "@id/x" used before "@+id/x" in a layout -> "@+id/x" (aapt1 rejects forward references)
def aapt1Compat = { File res ->
    res.listFiles()?.findAll { it.directory && !it.name.startsWith('values') }?.each { d ->
        d.listFiles().findAll { it.name.endsWith('.xml') }.each { f ->
            def t = f.getText('UTF-8')
            def n = t.replace('"@id/', '"@+id/')
            if (n != t) f.write(n, 'UTF-8')
        }
    }
    res.listFiles()?.findAll { it.directory && it.name.startsWith('values') }?.each { d ->
        d.listFiles().findAll { it.name.endsWith('.xml') }.each { f ->
            def t = f.getText('UTF-8')
            def n = t.replaceAll(/<id(\s+name="[^"]*")\s*\/>/, '<item type="id"$1/>')
                     .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/, '<attr $1')
                     .replaceAll(/<attr\s+(name="android:[^"]*")\s+format="[^"]*"/, '<attr $1')
            if (n != t) f.write(n, 'UTF-8')
        }
    }
}

def resDirs = []          // AAR res folders for aapt, in Maven's resolution order (dependents before dependencies)
def aarPackages = []      // Java packages of AARs that have resources: each needs its own R class
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File aarFile = a.file
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, '.unpacked')
    if (aarFile.name.endsWith('.aar')) {
        if (!stamp.isFile() || stamp.lastModified() < aarFile.lastModified()) {
            dir.deleteDir()
            dir.mkdirs()
            unzip(aarFile, dir)
            aapt1Compat(new File(dir, 'res'))
            stamp.text = aarFile.path
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) {   // an AAR may legally ship no code: use an empty jar
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    def libs = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }
    if (libs) log.warn("AAR ${a} has libs/*.jar which are NOT put on the class path: ${libs*.name}")

    a.file = classes
    a.artifactHandler = classpathAar

    def res = new File(dir, 'res')
    boolean hasRes = res.isDirectory() && res.listFiles().any { it.isDirectory() && it.list().length > 0 }
    if (hasRes) {
        if (a.scope == 'test') {
            log.warn("test-scoped AAR ${a} has resources; they are not compiled into the resources apk")
        } else {
            resDirs << res
            def pkg = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(dir, 'AndroidManifest.xml')).documentElement.getAttribute('package')
            if (pkg) aarPackages << pkg
        }
    }
}

// ---- ML Kit stand-in (stubs/mlkit): compiled here and put on the compile class path only (pom: surefire excludes it) ----
def mlkitOut = new File(target, 'mlkit-stub-classes')
def mlkitSources = []
new File(base, 'stubs/mlkit').eachFileRecurse { if (it.name.endsWith('.java')) mlkitSources << it.path }
def mlkitClasspath = project.artifacts.findAll { it.artifactId in ['android-all', 'play-services-tasks'] }*.file.join(File.pathSeparator)
mlkitOut.mkdirs()
if (javax.tools.ToolProvider.systemJavaCompiler.run(null, null, null, (['-d', mlkitOut.path, '-cp', mlkitClasspath] + mlkitSources) as String[]) != 0) {
    throw new IllegalStateException('compiling stubs/mlkit failed')
}
def mlkitStub = new org.apache.maven.artifact.DefaultArtifact('stubs', 'mlkit-stub', '1', 'provided', 'jar', null, classpathAar)
mlkitStub.file = mlkitOut
project.resolvedArtifacts = new LinkedHashSet(project.artifacts) + [mlkitStub]

// ---- aapt: R.java for every package + binary resources apk for Robolectric ----
def rPackages = (extraPackages + aarPackages).unique() - [props['android.package']]
genR.deleteDir(); genR.mkdirs(); aaptOut.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path,
           '-I', frameworkRes,
           '-S', mainRes.path] +
          resDirs.collectMany { ['-S', it.path] } +
          ['-J', genR.path,
           '-F', apk.path]
if (rPackages) cmd += ['--extra-packages', rPackages.join(':')]
log.info("aapt: ${resDirs.size()} AAR res folders, R classes for ${props['android.package']} + ${rPackages.size()} extra packages")
log.debug(cmd.join(' '))
def proc = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
def output = proc.inputStream.text
int rc = proc.waitFor()
if (rc != 0) {
    throw new IllegalStateException("aapt failed (exit ${rc}):\n${cmd.join(' ')}\n${output}")
}
if (output.trim()) log.debug(output)
project.addCompileSourceRoot(genR.path)

// ---- Robolectric build-system API: binary resources mode ----
def testRes = new File(target, 'generated-test-resources/robolectric')
def cfg = new File(testRes, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_resource_apk'] = apk.absolutePath
p['android_merged_manifest'] = manifest.absolutePath
p['android_custom_package'] = props['android.package']
cfg.withOutputStream { p.store(it, 'generated by build/android-resources.groovy') }
project.addTestResource(new Resource(directory: testRes.path))
