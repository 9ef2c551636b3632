// Example: packs the files of a folder as the plugin's tasks do, through the library's classes.
// Run after a build: mvn -q compile exec:java -Dexec.args="example/pack.groovy <folder>"
import com.tencent.bugly.gradle.BuglyPluginExtension
import com.tencent.bugly.gradle.FileHelper
import com.tencent.bugly.gradle.FileRecorder
import com.tencent.bugly.gradle.Utils
import java.util.zip.ZipFile

def folder = args[0]
def extension = new BuglyPluginExtension()
// These unqualified assignments reach the extension only because the closure is given the
// extension as delegate and DELEGATE_FIRST below. With the default owner-first order, they would
// set script binding variables instead.
def settings = {
    appId = 'example-app'
    appVersion = '1.0'
    outputDir = folder
}
settings.resolveStrategy = Closure.DELEGATE_FIRST
settings.delegate = extension
settings()
// Dropping 'class' and sorting by key keep the printed settings short and in a stable order.
println 'settings: ' + extension.properties.findAll { it.key != 'class' }.sort()

def files = FileHelper.getDirFileList(new File(extension.outputDir))
println 'files: ' + files.size()

def workDir = new File('target/example')
// This must come before createTempFile so the zip is made in target/example.
FileHelper.setTempFileDirName(workDir.path)
def zip = FileHelper.createTempFile('symtab', FileHelper.ZIP_FILE_SUFFIX)
FileHelper.zipFiles(files, zip.path, 'data')
println 'zip entries: ' + new ZipFile(zip).withCloseable { it.entries()*.name }

def sha1 = Utils.getFileSha1(zip.path)
println 'zip sha1: ' + sha1

def recordFile = new File(workDir, 'records.txt')
def recorder = new FileRecorder(recordFile)
// The record file persists between runs and the recorder appends, so records from earlier runs are
// printed as well.
recorder.record([file: zip.name, sha1: sha1, appId: extension.appId, appVersion: extension.appVersion])
recorder.close()
// A fresh recorder starts reading at the top of the file.
recorder = new FileRecorder(recordFile)
recorder.readAllRecords().each { println 'record: ' + it }
recorder.close()
