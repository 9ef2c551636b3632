/*
 * Checks Utils: a file's SHA-1 as lowercase hex (null for a missing file) and the hex encoding of
 * bytes.
 */
package com.tencent.bugly.gradle

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void givesFileSha1AsLowercaseHex() {
        def file = tmp.newFile()
        file.text = 'abc'
        assert Utils.getFileSha1(file.path) == 'a9993e364706816aba3e25717850c26c9cd0d89d'
        // 0x0a keeps its leading zero and -1 prints as 'ff', giving '0aff'.
        assert Utils.byteArrayToHexString([0x0a, -1] as byte[]) == '0aff'
        assert Utils.getFileSha1(new File(tmp.root, 'missing').path) == null
    }
}
