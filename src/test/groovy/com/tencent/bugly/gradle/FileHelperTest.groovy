/*
 * Checks FileHelper's static helpers for path strings, listing, temp files, opening and closing,
 * mapping, zipping and zip lookup, all against real files in a JUnit TemporaryFolder. Each test
 * builds its inputs with the file helper below, which creates parent folders and writes the text.
 * FileHelper keeps the temp folder in static state shared by all tests, so the @After hook resets
 * it and test order doesn't matter. Most failures are checked as null or false results, not as
 * exceptions.
 */
package com.tencent.bugly.gradle

import java.util.zip.ZipFile
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @After
    void resetTempDir() {
        // Null brings back the system temp folder, as the temp-file test asserts.
        FileHelper.setTempFileDirName(null)
    }

    private File file(String path, String text) {
        def f = new File(tmp.root, path)
        f.parentFile.mkdirs()
        f.text = text
        return f
    }

    @Test
    void rewritesPathStrings() {
        // The suffix replaces the part after the last dot, or is added with a dot when there is
        // none ('lib' becomes 'lib.so'). changeFilePath keeps only the file name and places it
        // under the new folder.
        assert FileHelper.changeFileSuffix('out/lib.txt', 'so') == 'out/lib.so'
        assert FileHelper.changeFileSuffix('lib', 'so') == 'lib.so'
        assert FileHelper.changeFilePath('/a/b/c.txt', '/out') == '/out/c.txt'
        assert FileHelper.changeFilePath('c.txt', '/out') == '/out/c.txt'
        assert FileHelper.getFileNameFromPath('x/y/z.so') == 'z.so'
    }

    @Test
    void listsFilesOfTreeFlat() {
        def files = [file('a.txt', 'a'), file('sub/deep/b.txt', 'b')]
        // The empty folder and the folders themselves add no entries, and nested files come back
        // in one flat list. Comparing as sets ignores listing order.
        new File(tmp.root, 'empty').mkdir()
        assert FileHelper.getDirFileList(tmp.root) as Set == files as Set
    }

    @Test
    void createsTempFilesInChosenOrSystemFolder() {
        // This folder does not exist yet; createTempFile has to make it.
        def dir = new File(tmp.root, 'made/on/demand')
        FileHelper.setTempFileDirName(dir.path)
        assert FileHelper.createTempFile('tmp', '.zip').parentFile == dir
        FileHelper.setTempFileDirName(null)
        assert FileHelper.createTempFile('tmp', '.zip').parentFile == new File(System.getProperty('java.io.tmpdir'))
    }

    @Test
    void opensWritesReadsAndClosesFiles() {
        def path = new File(tmp.root, 'u.txt').path
        def writer = FileHelper.openFileWriter(path)
        writer.write('中文\n')
        assert FileHelper.closeFile(writer)
        // The true flag appends. The one-argument form truncates, which is why the file is empty
        // after the reopen below. The Chinese text read back as UTF-8 shows the writer encodes in
        // UTF-8.
        writer = FileHelper.openFileWriter(path, true)
        writer.write('more\n')
        FileHelper.closeFile(writer)
        assert new File(path).getText('utf-8') == '中文\nmore\n'
        FileHelper.closeFile(FileHelper.openFileWriter(path))
        assert new File(path).length() == 0

        // The file does not exist yet; opening it creates it.
        def raf = FileHelper.openRandomAccessFile(new File(tmp.root, 'new.bin').path)
        raf.write(7)
        assert FileHelper.closeFile(raf)
        assert new File(tmp.root, 'new.bin').bytes == [7] as byte[]

        def readers = FileHelper.openFiles(new Vector<File>([file('a', 'A'), file('b', 'B')]))
        assert readers*.readLine() == ['A', 'B']
        assert FileHelper.closeFiles(readers)
        // One missing file makes the whole call return null, not a partial list.
        assert FileHelper.openFiles(new Vector<File>([file('c', 'C'), new File(tmp.root, 'missing')])) == null
        assert FileHelper.openFileReader(new File(tmp.root, 'missing').path) == null
    }

    @Test
    void mapsRegionOfIndexFile() {
        def f = file('index', 'abcdef')
        // Offset 2 and length 2 map the bytes 'cd' of 'abcdef', so index 0 is 'c'. Putting 'X' at
        // index 1 replaces 'd', and force writes it to disk, giving 'abcXef'.
        def buffer = FileHelper.mapSymtabIndexFile(f.path, 2, 2)
        assert buffer.get(0) == ('c' as char) as byte
        buffer.put(1, ('X' as char) as byte)
        buffer.force()
        assert f.text == 'abcXef'
    }

    @Test
    void zipsAndUnzipsFiles() {
        def so = file('in/lib.so', 'elf')
        def txt = file('in/sub/map.txt', 'map')
        def zip = new File(tmp.newFolder('out'), 'pack.zip').path
        // Each file is stored under the 'data' prefix by its name alone, so the 'sub' folder of
        // map.txt is dropped.
        assert FileHelper.zipFiles(new Vector<File>([so, txt]), zip, 'data')
        assert new ZipFile(zip).entries()*.name == ['data/lib.so', 'data/map.txt']

        // With one argument, files are extracted into the zip's own folder without the 'data/'
        // prefix, and their paths come back in entry order.
        assert FileHelper.upZipFile(zip) == [new File(tmp.root, 'out/lib.so').path, new File(tmp.root, 'out/map.txt').path]
        assert new File(tmp.root, 'out/map.txt').text == 'map'
        def only = tmp.newFolder('only')
        // The suffix argument filters the entries, so only lib.so is written.
        assert FileHelper.unzipFile(zip, only.path, '.so') == [new File(only, 'lib.so').path]
        assert only.list() as List == ['lib.so']
        assert FileHelper.upZipFile(new File(tmp.root, 'missing.zip').path) == null

        def single = new File(tmp.root, 'single.zip').path
        // A single zipped file sits at the archive root under its bare name.
        assert FileHelper.zipFile(so.path, single)
        assert new ZipFile(single).entries()*.name == ['lib.so']
    }

    @Test
    void unzipRefusesNonZipNameAndMissingFolder() {
        def zip = new File(tmp.root, 'a.zip').path
        FileHelper.zipFile(file('x.txt', 'x'), zip)
        assert FileHelper.unzipFile(new File(tmp.root, 'a.jar').path, tmp.root.path, null) == null
        // A target folder that does not exist gives null here; unlike the temp folder, it is not
        // created.
        assert FileHelper.upZipFile(zip, new File(tmp.root, 'none').path) == null
    }

    @Test
    void mergesOneFileIntoAnother() {
        def target = file('t.txt', 'head-')
        // The source's text is appended to the target. A missing source gives false.
        assert FileHelper.mergeFiles(target, file('s.txt', 'tail'))
        assert target.text == 'head-tail'
        assert !FileHelper.mergeFiles(target, new File(tmp.root, 'missing'))
    }

    @Test
    void findsZipsNamedAfterLibrary() {
        // For libsoup.so, only libsoup-1.0.zip matches: the library name followed by a dash. A
        // null folder searches beside the .so; a folder path searches there instead. With no
        // match, the result is null, not an empty list.
        ['libfoo.so', 'libfoo-2.zip', 'libsoup.so', 'libsoup-1.0.zip'].each { file(it, '') }
        def soup = new File(tmp.root, 'libsoup.so').path
        assert FileHelper.getRelativeSymtabZipFileName(soup, null) == [new File(tmp.root, 'libsoup-1.0.zip')]
        def other = tmp.newFolder('zips')
        file('zips/libsoup-2.0.zip', '')
        assert FileHelper.getRelativeSymtabZipFileName(soup, other.path) == [new File(other, 'libsoup-2.0.zip')]
        assert FileHelper.getRelativeSymtabZipFileName(new File(tmp.root, 'none.so').path, null) == null
        ['libc++_shared.so', 'libc++_shared-1.0.zip', 'libc_shared.zip'].each { file(it, '') }
        // The '+' characters must match literally, and libc_shared.zip has neither the plus signs
        // nor the dash.
        assert FileHelper.getRelativeSymtabZipFileName(new File(tmp.root, 'libc++_shared.so').path, null) ==
                [new File(tmp.root, 'libc++_shared-1.0.zip')]
    }

    @Test
    void takesBareNamesInWorkingFolder() {
        // Bare names resolve against the working folder, outside TemporaryFolder, so the finally
        // block deletes them. The returned paths come back absolute.
        def (so, zip, txt) = ['helpertest-bare.so', 'helpertest-bare.zip', 'helpertest-bare.txt']
        try {
            FileHelper.zipFile(file(txt, 'bare').path, zip)
            new File(so).text = ''
            assert FileHelper.upZipFile(zip) == [new File(txt).absolutePath]
            assert new File(txt).text == 'bare'
            assert FileHelper.getRelativeSymtabZipFileName(so, null) == [new File(zip).absoluteFile]
        } finally {
            [so, zip, txt].each { new File(it).delete() }
        }
    }
}
