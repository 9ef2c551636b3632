/*
 * Writes the library's messages to the console, one line each, marked with its level. Errors go
 * to standard error, the rest to standard output. info and debug take a String.format pattern.
 */
package com.tencent.bugly.gradle

/**
 * Console logger.
 */
class Logger {

    static void error(Throwable e) {
        System.err.println('[ERROR] ' + e)
    }

    static void error(String message) {
        System.err.println('[ERROR] ' + message)
    }

    static void warn(Throwable e) {
        System.out.println('[WARN] ' + e)
    }

    static void warn(String message) {
        System.out.println('[WARN] ' + message)
    }

    static void info(String format, Object... args) {
        System.out.println('[INFO] ' + String.format(format, args))
    }

    static void debug(String format, Object... args) {
        System.out.println('[DEBUG] ' + String.format(format, args))
    }
}
