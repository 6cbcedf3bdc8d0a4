// Unpacks each AAR dependency under target/aars, points the artifact at its classes.jar
// and runs Debian's aapt to make R for the app and every AAR package.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def resDirs = []
def packages = ['org.brivelor.app', 'org.brivelor.ad']
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes
    a.artifactHandler = handler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res').path
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
        if (pkg && !(pkg in packages)) packages << pkg
    }
}

def base = project.basedir
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "${base}/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', "${base}/src/main/res"]
resDirs.each { cmd += ['-S', it] }
cmd += ['-A', "${base}/src/main/assets", '--extra-packages', packages.join(':'),
        '-J', gen.path, '-F', new File(target, 'resources.ap_').path]
def proc = cmd.execute()
def out = new StringBuffer()
proc.waitForProcessOutput(out, out)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n${out}")

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${base}/src/main/AndroidManifest.xml\n" +
        "android_merged_assets=${base}/src/main/assets\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_custom_package=org.brivelor.app.currency\n"
