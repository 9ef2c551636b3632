/*
 * Stores maps of strings in a text file and reads them back. Each entry is written as a key=value
 * line, and a blank line ends each record. The constructor opens both a writer and a reader on the
 * same file. The reader then walks the file one record at a time. The hasOpened flag links the
 * handles to close, delete and recreate, so those calls act only while the handles exist.
 */
package com.tencent.bugly.gradle

class FileRecorder {

    /**
     * Record file.
     */
    public File recordFile

    /**
     * Whether the record file is opened.
     */
    public boolean hasOpened = false

    /**
     * File reader.
     */
    public BufferedReader reader

    /**
     * File writer.
     */
    public BufferedWriter writer

    /**
     * Constructor.
     *
     * @param recordFile
     */
    public FileRecorder(File recordFile) {
        this.recordFile = recordFile
        this.open()
    }

    private void open() {
        // An existing file is opened for appending so that earlier records are kept; a missing
        // file gets a writer without the append flag.
        if (this.recordFile.exists()) {
            this.writer = FileHelper.openFileWriter(this.recordFile, true)
        } else {
            this.writer = FileHelper.openFileWriter(this.recordFile)
        }
        this.reader = FileHelper.openFileReader(this.recordFile)
        this.hasOpened = true
    }

    /**
     * Read record from the record file.
     *
     * @return Map|null
     */
    public Map<String, String> readRecord() {
        // The LinkedHashMap keeps keys in the order their lines appear in the file.
        LinkedHashMap<String, String> record = new LinkedHashMap<String, String>()
        String line
        String[] items
        try {
            while (true) {
                line = this.reader.readLine()
                // At end of file, a partly read record is still returned; null comes back only
                // when nothing was read, and readAllRecords uses that null to stop.
                if (line == null) {
                    if (record.size() > 0) {
                        return record
                    }
                    return null
                }
                // A line without '=' ends the current record
                if (!line.contains('=')) {
                    // A blank line straight after a record's terminator gives an empty map here,
                    // which readAllRecords skips.
                    return record
                }
                // The split drops trailing empty strings, so 'k=' gives one item and 'a=b=c' gives
                // three; both fail the length check and are skipped.
                items = line.split('=')
                if (items == null || items.length != 2) {
                    Logger.debug('Record line is invalid: %s', line)
                    continue
                }
                record.put(items[0], items[1])
            }
        } catch (Exception ignored) {
            Logger.warn('Failed to read record.')
            return null
        }
    }

    /**
     * Read all records from the record file.
     *
     * @return Vector<Map<String, String>>
     */
    public Vector<Map<String, String>> readAllRecords() {
        Vector<Map<String, String>> records = new Vector<Map<String, String>>()
        Map<String, String> record
        while (true) {
            record = this.readRecord()
            if (record == null) {
                break
            }
            if (record.size() > 0) {
                records.add(record)
            }
        }
        return records
    }

    /**
     * Record infos into the record file.
     *
     * @param infos
     * @return true|false
     */
    public boolean record(Map<String, String> infos) {
        try {
            for (Map.Entry<String, String> info : infos) {
                // For readRecord to return them intact, keys and values must contain no '=' and no
                // line breaks.
                String record = String.format('%s=%s', info.getKey(), info.getValue())
                this.writer.write(record)
                this.writer.write('\n')
            }
            // This empty line is the record terminator that readRecord stops on.
            this.writer.write('\n')
            return true
        } catch (Exception e) {
            Logger.warn('Failed to record infos.')
            Logger.warn(e)
        }
        return false
    }

    /**
     * Record all infos into the record file.
     *
     * @param infos
     * @return true|false
     */
    public boolean recordAll(Vector<Map<String, String>> infos) {
        // Stops at the first failed record; records already written before it stay in the file.
        for (Map<String, String> info : infos) {
            if (!this.record(info)) {
                Logger.warn('Failed to record all.')
                return false
            }
        }
        return true
    }

    /**
     * Close the file reader and the writer.
     *
     * @return void
     */
    public void close() {
        // The guard makes repeated close calls harmless.
        if (!this.hasOpened) {
            return
        }

        FileHelper.closeFile(this.reader)
        FileHelper.closeFile(this.writer)
        this.reader = null
        this.writer = null
        this.hasOpened = false
    }

    /**
     * Delete the record file.
     *
     * @return void
     */
    public void delete() {
        // Both handles are closed before the file is removed.
        if (!this.hasOpened) {
            return
        }
        Logger.info('Delete record file: %s', this.recordFile.name)
        if (this.hasOpened) {
            this.close()
        }
        this.recordFile.delete()
    }

    /**
     * Recreate the record file.
     *
     * @return void
     */
    public void recreate() {
        // When the recorder is open, the old file is closed and removed first, so open starts a
        // new file without the append flag. When it is closed, open reattaches to the existing
        // file in append mode.
        if (this.hasOpened) {
            this.delete()
        }
        this.open()
    }

}
