/*
 * Checks that a closure run through with sets some BuglyPluginExtension properties while the rest
 * keep their defaults. It also checks that Logger sends each level's line to the right console
 * stream.
 */
package com.tencent.bugly.gradle

import org.junit.Test

class SettingsAndLoggerTest {

    @Test
    void buildScriptAssignsSettingsAndKeepsDefaults() {
        def extension = new BuglyPluginExtension()
        extension.with {
            appId = 'id'
            uploadMapping = false
        }
        assert extension.appId == 'id' && !extension.uploadMapping
        assert !extension.debug && extension.execute && extension.upload && extension.uploadSymbol
        assert extension.appKey == null && extension.outputDir == null
    }

    @Test
    void logsLinesByLevel() {
        def out = new ByteArrayOutputStream()
        def err = new ByteArrayOutputStream()
        // The streams are restored in finally so that a failing call cannot leave later tests
        // writing into these buffers.
        def (oldOut, oldErr) = [System.out, System.err]
        System.setOut(new PrintStream(out, true))
        System.setErr(new PrintStream(err, true))
        try {
            Logger.info('file %s', 'a')
            Logger.debug('%d lines', 2)
            Logger.warn(new IOException('bad'))
            Logger.error('failed')
        } finally {
            System.setOut(oldOut)
            System.setErr(oldErr)
        }
        // warn prints a Throwable as its class name and message, and only error output reaches
        // standard error.
        assert out.toString().readLines() == ['[INFO] file a', '[DEBUG] 2 lines', '[WARN] java.io.IOException: bad']
        assert err.toString().readLines() == ['[ERROR] failed']
    }
}
