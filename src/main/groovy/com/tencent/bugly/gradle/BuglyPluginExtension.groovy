/*
 * Holds the settings that a build script can assign as plain Groovy properties. The debug flag
 * starts off, and the four Boolean switches start on.
 */
package com.tencent.bugly.gradle

/**
 * The app identification strings and outputDir are not initialised here, so they stay null until
 * something assigns them.
 */
class BuglyPluginExtension {

    /**
     * Whether to show the debug informations.
     */
    boolean debug = false

    /**
     * Bugly app id.
     */
    String appId

    /**
     * Bugly app key.
     */
    String appKey

    /**
     * Application package name.
     */
    String appPackage

    /**
     * Application version.
     */
    String appVersion

    /**
     * Application channel.
     */
    String appChannel

    /**
     * Whether to execute the plugin task for uploading.
     */
    Boolean execute = true

    /**
     * Upload all functions.
     */
    Boolean upload = true

    /**
     * Upload the mapping file.
     */
    Boolean uploadMapping = true

    /**
     * Upload the R.txt.map and native symbol files.
     */
    Boolean uploadSymbol = true

    /**
     * Output directory for mapping, R.txt.map and native symbol files.
     */
    String outputDir

}
