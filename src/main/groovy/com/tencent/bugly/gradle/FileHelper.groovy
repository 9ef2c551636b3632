/*
 * Groups static helpers for local file work: rewriting path strings, walking directory trees,
 * opening and closing UTF-8 readers and writers, memory-mapping a file region, zipping, unzipping,
 * appending one file to another and finding zip archives named after a library file. Most I/O
 * methods catch IOException, log it through Logger and return null or false instead of throwing,
 * so callers must check the result. The only shared state is the temp directory name;
 * setTempFileDirName must be called before createTempFile for temp files to land there. The String
 * overloads wrap their argument in a File and delegate to the File overloads.
 */
package com.tencent.bugly.gradle

import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * 本地文件帮助类，提供一些文件处理的便捷方法。
 * @类名：FileHelper
 */
class FileHelper {

    /**
     * Read chunk size for mergeFiles, 4096 bytes.
     */
    private static final int MERGE_BUFFER_SIZE = 1024 * 4 // 合并文件时候使用的buffer大小。
    /**
     * Read chunk size for zipFiles; unzipFile uses its own 1024-byte buffer instead.
     */
    private static final int ZIP_BUFFER = 2048 // 压缩文件时候使用的buffer大小。
    /**
     * Compared case-sensitively by unzipFile, so a name ending in ".ZIP" is rejected.
     */
    public static final String ZIP_FILE_SUFFIX = '.zip' // 压缩文件后缀名。
    /**
     * Static, so one value is shared by every caller in the JVM; null means createTempFile falls
     * back to the system temp directory.
     */
    private static String tempFileDirName = null // 创建temp文件名的时候使用，用于设置temp文件的目录名

    /**
     * 设置创建temp文件的文件夹名称
     * @param name 文件夹绝对路径
     */
    static void setTempFileDirName(String name) {
        // Only later calls to createTempFile see the new value; files already created stay where
        // they are.
        tempFileDirName = name
    }

    /**
     * 修改文件后缀名。
     * @param fileName 文件名（包括路径）。
     * @param suffix 新的后缀名。
     * @return 新的完整文件名（包括路径）。
     */
    static String changeFileSuffix(String fileName, String suffix) {
        // 异常情况处理。
        if (fileName == null || fileName.isEmpty()) {
            // A null or empty name is passed back unchanged rather than given a bare suffix.
            return fileName
        }
        // 替换后缀名
        def newFileName = null
        // The test is > 0, not >= 0, so a name whose only dot is its first character, such as
        // ".cfg", is treated as having no suffix and becomes ".cfg.so" for suffix "so".
        if (fileName.lastIndexOf('.') > 0) {
            // Cuts at the last dot, e.g. "out/lib.txt" with suffix "so" becomes "out/lib" and then
            // "out/lib.so".
            newFileName = fileName.substring(0, fileName.lastIndexOf('.'))
        } else {
            // No dot, so the suffix is appended to the whole name: "lib" becomes "lib.so".
            newFileName = fileName
        }
        newFileName += '.' + suffix
        // 返回新路径
        return newFileName
    }

    /**
     * 更换文件路径位置。
     * （注意，这种方式会直接别掉原来的路径名）
     * @param fileName 文件名（包括路径）。
     * @param path -
     * @return 新的完整文件名（包括路径）。
     */
    static String changeFilePath(String fileName, String path) {
        // Either argument null leaves the name unchanged.
        if (fileName == null || path == null) {
            return fileName
        }
        def newFileName = path + '/'
        // The +1 moves past the slash; a name without '/' gives 0, so the whole name is kept.
        // Example: "/a/b/c.txt" with path "/out" gives "/out/c.txt".
        int pos = fileName.lastIndexOf('/') + 1
        if (pos < 0) {
            return path + fileName
        }
        def pureFileName = fileName.substring(pos)
        newFileName += pureFileName
        return newFileName
    }

    /**
     * 从文件路径名称中截取文件名。
     * @param fileName 文件名（包括路径）。
     * @return 文件名。
     */
    static String getFileNameFromPath(String fileName) {
        // File.getName returns the part after the last separator, so "x/y/z.so" gives "z.so"; the
        // path need not exist.
        return new File(fileName).getName()
    }

    /**
     * 列出文件夹内部及其子文件夹内部所有的文件列表。
     * @param dir -
     * @return 文件列表。
     */
    static Vector<File> getDirFileList(File dir) {
        // A null directory yields null, not an empty list.
        if (dir == null) {
            return null
        }
        def fileList = new Vector<File>()
        File[] dirFiles  = dir.listFiles()
        // Walks depth-first in listFiles order, adding a subdirectory's files at the point where
        // that subdirectory is listed; only regular files end up in the list, never directories.
        for (int i = 0; i < dirFiles.length; i++) {
            if (dirFiles[i].isFile()) {
                fileList.add(dirFiles[i])
            }
            if (dirFiles[i].isDirectory()) {
                // Recursive call; its result is merged into this level's list, so the caller gets
                // one flat list for the whole tree.
                def subList = FileHelper.getDirFileList(dirFiles[i])
                fileList.addAll(subList)
            }
        }
        return fileList
    }

    /**
     * 使用RandomAccessFile和FileChannel处理Symtabindex文件，可以读写文件中的部分内容。
     * @param fileName 文件名。
     * @param start 起始位置。
     * @param size 读写长度。
     * @return MappedByteBuffer对象。
     */
    static MappedByteBuffer mapSymtabIndexFile(String fileName, long start, long size) {
        def mappedBuffer = null
        try {
            // Opened read-write so the region can be mapped READ_WRITE; changes made through the
            // buffer reach the file.
            def raFile = new RandomAccessFile(fileName, 'rw')
            def raFc = raFile.getChannel()
            // Mapping past the current end of the file grows the file to start + size.
            mappedBuffer = raFc.map(FileChannel.MapMode.READ_WRITE, start, size)
            // Closing the file does not end the mapping, so the returned buffer stays usable.
            raFile.close()
        } catch(IOException e) {
            Logger.error(e)
            return null
        }
        return mappedBuffer
    }

    /**
     * 创建以prefix为开头，suffix为后缀的临时文件
     * @param prefix 临时文件名称开头字符串
     * @param suffix 临时文件后缀名
     * @return 创建成功返回创建的文件，失败返回null
     */
    static File createTempFile(String prefix, String suffix) {
        try {
            File file
            // The configured directory is created on demand, including missing parents.
            if (tempFileDirName != null) {
                def dir = new File(tempFileDirName)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // File.createTempFile adds a unique random part between prefix and suffix, so
                // repeated calls do not collide.
                file = File.createTempFile(prefix, suffix, dir)
            } else {
                file = File.createTempFile(prefix, suffix)
            }
            // The file is removed when the JVM exits normally, so callers need not delete it.
            file.deleteOnExit()
            return file
        } catch (IOException e) {
            Logger.error(e)
            return null
        }
    }

    /**
     * 关闭使用RandomAccessFile打开的文件对象。
     * @param raf -
     * @return 关闭文件是否成功。
     */
    static boolean closeFile(RandomAccessFile raf) {
        // Null is reported as a failed close, so a false result does not always mean an I/O error.
        if (raf == null) {
            return false
        }
        try {
            raf.close()
        } catch (IOException e) {
            Logger.error(e)
            return false
        }
        return true
    }

    /**
     * 关闭使用BufferedWriter打开的文件对象。
     * @param writer -
     * @return 关闭文件是否成功。
     */
    static boolean closeFile(BufferedWriter writer) {
        if (writer == null) {
            return false
        }
        try {
            // Flushes buffered text before closing; an IOException from either call returns false.
            writer.flush()
            writer.close()
        } catch (IOException e) {
            Logger.error(e)
            return false
        }
        return true
    }

    /**
     * 关闭使用BufferedReader打开的文件对象。
     * @param reader -
     * @return 关闭文件是否成功。
     */
    static boolean closeFile(BufferedReader reader) {
        if (reader == null) {
            return false
        }
        try {
            reader.close()
        } catch (IOException e) {
            Logger.error(e)
            return false
        }
        return true
    }

    /**
     * 关闭使用BufferedReader打开的文件对象数组。
     * @param readers -
     * @return 关闭文件是否成功。
     */
    static boolean closeFiles(Vector<BufferedReader> readers) {
        // Each reader's own result is ignored, so this always returns true.
        readers.each { reader ->
            FileHelper.closeFile(reader)
        }
        return true
    }

    /**
     * 通过文件列表打开多个文件BufferedReader。
     * @param fileList -
     * @return BufferedReader列表
     */
    static Vector<BufferedReader> openFiles(Vector<File> fileList) {
        def fileReaders = new Vector<BufferedReader>()
        // Opens the readers in list order, so index i of the result belongs to fileList[i].
        for (File file : fileList) {
            BufferedReader reader = FileHelper.openFileReader(file)
            if (reader == null) {
                Logger.error('Failed to open file!')
                // A single failure returns null instead of a partial list.
                return null
            }
            fileReaders.add(reader)
        }
        return fileReaders
    }

    static RandomAccessFile openRandomAccessFile(String fileName) {
        return openRandomAccessFile(new File(fileName))
    }

    static BufferedReader openFileReader(String fileName) {
        return openFileReader(new File(fileName))
    }

    static BufferedWriter openFileWriter(String fileName) {
        return openFileWriter(new File(fileName))
    }

    static BufferedWriter openFileWriter(String fileName, boolean append) {
        return openFileWriter(new File(fileName), append)
    }

    /**
     * 打开RandomAccessFile文件对象。
     * @param file -
     * @return 文件对象。
     */
    static RandomAccessFile openRandomAccessFile(File file) {
        try {
            // A missing file is created empty first, so the call opens a new file instead of
            // reporting it missing.
            if (false == file.exists()) {
                file.createNewFile()
            }
            return new RandomAccessFile(file,'rw')
        } catch(IOException e) {
            Logger.error(e)
        }
        return null
    }

    /**
     * 打开BufferedReader文件对象。
     * @param file -
     * @return 文件对象。
     */
    static BufferedReader openFileReader(File file) {
        try {
            // Decodes as UTF-8 regardless of the platform default; a missing file is logged and
            // gives null.
            return new BufferedReader(new InputStreamReader(new FileInputStream(file), 'utf-8'))
        } catch(UnsupportedEncodingException e) {
            Logger.error(e)
        } catch(FileNotFoundException e) {
            Logger.error(e)
        }
        return null
    }

    /**
     * 打开BufferedWriter文件对象。（默认不追加写入）
     * @param file -
     * @return 文件对象。
     */
    static BufferedWriter openFileWriter(File file) {
        // Default is overwrite: an existing file is truncated on open.
        return openFileWriter(file, false)
    }

    /**
     * 打开BufferedWriter文件对象。
     * @param file -
     * @param append 是否追加方式
     * @return 文件对象。
     */
    static BufferedWriter openFileWriter(File file, boolean append) {
        try {
            // Encodes as UTF-8; append true keeps the existing content and writes after it.
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), 'utf-8'))
        } catch(UnsupportedEncodingException e) {
            Logger.error(e)
        } catch(FileNotFoundException e) {
            Logger.error(e)
        }
        return null
    }

    /**
     * 压缩文件列表内部的所有文件到一个zip文件中。
     * @param fileList 文件列表。
     * @param zipFile 生成的zip文件(包含文件名)
     * @param path 压缩文件中的内部文件夹，比如"data"
     * @return 压缩文件结果。
     */
    static boolean zipFiles(Vector<File> fileList, String zipFile, String path) {
        // A null path is allowed and means entries go in the archive root.
        if (fileList == null || zipFile == null) {
            return false
        }

        def result = true
        def buf = new byte[ZIP_BUFFER]
        def zos = null
        try {
            // An existing zip at this path is overwritten, not added to.
            zos = new ZipOutputStream(new FileOutputStream(zipFile))
            for (int i = 0; i < fileList.size(); i++) {
                File elementFile = fileList.elementAt(i)
                def zipEntry = null
                if (path != null) {
                    // Entries are stored under their bare file name, so the source folders are
                    // lost, e.g. "/tmp/a/lib.so" with path "data" becomes "data/lib.so".
                    zipEntry = new ZipEntry(path + '/' + elementFile.getName())
                } else {
                    zipEntry = new ZipEntry(elementFile.getName())
                }
                // Size and time are copied from the source so the entry keeps its modification
                // time.
                zipEntry.setSize(elementFile.length())
                zipEntry.setTime(elementFile.lastModified())
                zos.putNextEntry(zipEntry)
                def input = new BufferedInputStream(new FileInputStream(elementFile))
                // Copies in 2048-byte chunks until read returns -1 at end of stream.
                def len = input.read(buf, 0, ZIP_BUFFER)
                while (len != -1) {
                    zos.write(buf, 0, len)
                    len = input.read(buf, 0, ZIP_BUFFER)
                }
                input.close()
            }
        } catch(IOException e) {
            Logger.error(e)
            // Any I/O error makes the whole call report false, even though entries already written
            // stay in the zip.
            result = false
        } finally {
            if(zos != null) {
                // Closing writes the zip's central directory, so the archive is only complete
                // after this succeeds.
                try {zos.close()}
                catch(IOException e) {Logger.error(e)}
            }
        }

        return result
    }

    /**
     * 压缩文件列表内部的所有文件到一个zip文件中, 压缩包内不使用内部文件夹。
     * @param fileList 文件列表。
     * @param zipFile 生成的zip文件(包含文件名)
     * @return 压缩文件结果。
     */
    static boolean zipFiles(Vector<File> fileList, String zipFile) {
        // null path stores every entry at the archive root.
        return zipFiles(fileList, zipFile, null)
    }
	
	/**
     *  压缩单个文件到一个zip文件中。
     * @param file 文件。
     * @param zipFile 生成的zip文件(包含文件名)
     * @return 压缩文件结果。
     */
    static boolean zipFile(File file, String zipFile) {
		// A one-element list reuses zipFiles, so the entry sits at the root of the archive.
		def fileList = new Vector<File>()
		fileList.add(file)
        return zipFiles(fileList, zipFile)
    }

    /**
     * 压缩单个文件到一个zip文件中。
     * @param filePath 文件路径。
     * @param zipFileName 生成的zip文件(包含文件名)
     * @return 压缩文件结果。
     */
    static boolean zipFile(String filePath, String zipFileName) {
        return zipFile(new File(filePath), zipFileName)
    }

    /**
     * 请解压zip文件到指定目录。
     * @param zipFileName zip文件名（包含路径）
     * @param outputDirectory 指定的目录
     * @return 解压后的文件列表。
     */
    static Vector<String> upZipFile(String zipFileName, String outputDirectory) {
        // A null suffix extracts every file entry.
        return unzipFile(zipFileName, outputDirectory, null)
    }

    /**
     * 请解压zip文件到它所在的目录。
     * @param zipFileName zip文件名（包含路径）
     * @return 解压后的文件列表。
     */
    static Vector<String> upZipFile(String zipFileName) {
        def zipFile = new File(zipFileName)
        // A missing archive gives null before any extraction is tried.
        if (!zipFile.exists()) {
            return null
        }
        // Extracts next to the archive itself.
        return unzipFile(zipFileName, zipFile.getAbsoluteFile().getParent(), null)
    }

    /**
     * 解压zip文件到指定目录。
     * @param zipFileName zip文件名（包含路径）
     * @param outputDirectory 指定的目录。
     * @param fileSuffix 文件后缀名（提取所需后缀名的文件）
     * @return 解压后的文件列表。
     */
    static Vector<String> unzipFile(String zipFileName, String outputDirectory, String fileSuffix) {
        def buf = new byte[1024]
        def unzipFiles = new Vector<String>()

        // Only the ".zip" ending is checked; the contents are not inspected here.
        if (!zipFileName.endsWith(ZIP_FILE_SUFFIX)) {
            Logger.error('Not a zip file')
            return null
        }

        def outDir = new File(outputDirectory)
        if (!outDir.isDirectory()) {
            Logger.error('Not a directory' + outputDirectory)
            return null
        }
        // On a directory, execute permission means the right to enter it, which is needed to
        // create files inside.
        if (!outDir.canExecute()) {
            Logger.error('No right to access the directory' + outputDirectory)
            return null
        }

        def zipFile = null
        try {
            zipFile = new ZipFile(zipFileName)
            def entryEnum = zipFile.entries()
            while (entryEnum.hasMoreElements()) {
                ZipEntry entry = entryEnum.nextElement()
                // Directory entries are skipped; files are written flat into outputDirectory.
                if (entry.isDirectory()) {
                    continue
                }
                // With a suffix such as ".so", only entries whose names end with it are extracted.
                if (fileSuffix == null || entry.getName().endsWith(fileSuffix)) {
                    // Only the last name segment is kept, so "a/b/lib.so" is written as
                    // outputDirectory/lib.so, and two entries with the same base name write to the
                    // same file, the later one remaining.
                    def fileName = getFileNameFromPath(entry.getName())
                    def file = new File(outputDirectory, fileName)
                    String fileAbsolutePath = file.getAbsolutePath()
                    // The path is listed before writing, so it is listed even if the copy that
                    // follows fails.
                    unzipFiles.add(fileAbsolutePath)
                    def out = null
                    def zin = null
                    try {
                        // get the output stream of the file
                        out = new BufferedOutputStream(new FileOutputStream(fileAbsolutePath))
                        // get the input stream of the zip file
                        zin = new BufferedInputStream(zipFile.getInputStream(entry))
                        // The inner try has no catch, so a copy error propagates to the outer
                        // catch and the whole call returns null.
                        int len = 0
                        while ((len = zin.read(buf, 0, 1024)) != -1) {
                            // write already read bytes to the file
                            out.write(buf, 0, len)
                        }
                    } finally {
                        // close the input stream
                        if (zin != null) {
                            // Both streams are closed in finally even when the copy throws.
                            zin.close()
                        }
                        // close the output stream
                        if (out != null) {
                            out.close()
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            Logger.error(ioe)
            // Any I/O error discards the list and returns null, although files already extracted
            // stay on disk.
            return null
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close()
                } catch (IOException e) {
                    Logger.error(e)
                }
            }
        }
        // Absolute paths of the extracted files, in archive entry order.
        return unzipFiles
    }

    /**
     * 文件合并，表示将srcFile写入到targetFile中，完成合并。
     * @param targetFile 合并的目标文件。
     * @param srcFile 合并的源文件。
     * @return 合并的结果。
     */
    static boolean mergeFiles(File targetFile, File srcFile) {
        // Null on either side is reported as failure without touching the files.
        if (targetFile == null || srcFile == null) {
            return false
        }

        def fileWriter = null
        def fileReader = null
        try {
            // Opened in append mode so srcFile's bytes are added after targetFile's existing
            // content; a missing target file is created.
            fileWriter = new FileOutputStream(targetFile, true)
            fileReader = new FileInputStream(srcFile)
        } catch(FileNotFoundException e) {
            Logger.error(e)
            fileWriter?.close()
            return false
        }

        def result = true
        try {
            def buffer = new byte[MERGE_BUFFER_SIZE]
            def len = -1
            // Copies in 4096-byte chunks; the loop ends when read returns -1 at end of file.
            while ((len = fileReader.read(buffer)) > 0) {
                fileWriter.write(buffer, 0, len)
            }
        } catch (IOException e) {
            result = false
            Logger.error(e)
        } finally {
            try {
                // The writer is closed first; if that throws, the reader close is skipped.
                fileWriter.close()
                fileReader.close()
            } catch (IOException ioe) {
                Logger.error(ioe)
            }
        }
        return result
    }

    /**
     * 通过dsym文件和其所在的文件夹，寻找相关应的zip文件。
     * @param dsymFileName dsym文件全路径名称。
     * @param symtabFileDir symtab文件夹全路径，可以为null，此时与dsymFileName同文件夹下。
     * @return 相关联的zip文件列表。
     */
    static Vector<File> getRelativeSymtabZipFileName(String dsymFileName, String symtabFileDir) {
        // 判断文件是否存在
        def dsymFile = new File(dsymFileName)
        if (!dsymFile.exists()) {
            // A missing dsym file gives null, whereas no matches gives an empty list.
            Logger.error('File not exsist.')
            return null
        }

        // 生成正则表达式，获取相关Release包
        def dsymName = dsymFile.getName().replace('.so', '')
        // Files are matched by find(), so the name may appear anywhere; for "libfoo.so" the base
        // "libfoo" matches "libfoo-1.0.zip".
        Pattern pattern = Pattern.compile(Pattern.quote(dsymName) + '.*\\.zip')

        // 搜索symtab文件夹（未指定时为dsym文件所在的文件夹），寻找匹配的zip文件。
        def searchSymtabDir
        // Falls back to the dsym file's own folder when the given directory is null or not a
        // directory.
        if (symtabFileDir != null && new File(symtabFileDir).isDirectory()) {
            searchSymtabDir = new File(symtabFileDir)
        } else {
            searchSymtabDir = dsymFile.getAbsoluteFile().getParentFile()
        }
        File[] releaseFiles = searchSymtabDir.listFiles()
        def searchedFiles = new Vector<File>()
        releaseFiles.each { releaseFile ->
            def releaseName = releaseFile.getName()
            Matcher targetFileMatcher = pattern.matcher(releaseName)
            // Only names are matched; a matching subdirectory would be listed as well.
            if (targetFileMatcher.find()) {
                searchedFiles.add(releaseFile)
            }
        }
        // 返回可用的文件。
        return searchedFiles
    }
}
