/*
 * Checks that FileRecorder writes maps as records to a text file and reads them back in order. It
 * covers appending through a reopened recorder, skipping malformed lines, and emptying or removing
 * the file. Each recorder is closed before another opens the same file.
 */
package com.tencent.bugly.gradle

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void writesRecordsAndReadsThemBackAfterReopening() {
        def file = new File(tmp.root, 'records.txt')
        def recorder = new FileRecorder(file)
        assert recorder.record([name: 'a.zip', sha1: '01'])
        recorder.close()
        recorder = new FileRecorder(file)
        // The new recorder appends after the record written earlier instead of overwriting it.
        assert recorder.recordAll(new Vector<Map<String, String>>([[name: 'b.zip'], [name: 'c.zip']]))
        recorder.close()

        recorder = new FileRecorder(file)
        // readRecord takes one record, readAllRecords takes the rest, and null marks the end.
        assert recorder.readRecord() == [name: 'a.zip', sha1: '01']
        assert recorder.readAllRecords() == [[name: 'b.zip'], [name: 'c.zip']]
        assert recorder.readRecord() == null
        recorder.close()
    }

    @Test
    void readRecordSkipsInvalidLines() {
        def file = new File(tmp.root, 'records.txt')
        file.text = 'a=b=c\nk=\nkey=value\n\n\nnext=1'
        def recorder = new FileRecorder(file)
        // 'a=b=c' and 'k=' are skipped within the first record. Runs of blank lines yield no empty
        // records, and the final record needs no trailing newline.
        assert recorder.readAllRecords() == [[key: 'value'], [next: '1']]
        recorder.close()
    }

    @Test
    void deleteAndRecreateStartEmptyFile() {
        def file = new File(tmp.root, 'records.txt')
        file.text = 'key=value\n\n'
        def recorder = new FileRecorder(file)
        // recreate empties the file; delete then removes it.
        recorder.recreate()
        recorder.close()
        assert file.text == ''
        recorder.recreate()
        recorder.delete()
        assert !file.exists()
    }
}
