/*
 * Computes a file's SHA-1 digest as lowercase hex. getFileSha1 streams the file into the digest,
 * and byteArrayToHexString formats the resulting bytes.
 */
package com.tencent.bugly.gradle

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Utils' methods.
 */
class Utils {

    /**
     * Calculate the file SHA1.
     *
     * @param filePath
     * @return String
     */
    public static String getFileSha1(String filePath) {
        // A null path returns null before any file is touched.
        if (filePath == null) {
            return null
        }
        FileInputStream fis = null
        try {
            fis = new FileInputStream(new File(filePath))
            MessageDigest algo = MessageDigest.getInstance('SHA1')
            int len
            byte[] buf = new byte[4096]
            // read returns -1 at end of stream, so the loop feeds only chunks that actually
            // contain bytes.
            while ((len = fis.read(buf)) > 0) {
                algo.update(buf, 0, len)
            }
            return byteArrayToHexString(algo.digest())
        } catch (FileNotFoundException e) {
            Logger.error(e)
        } catch (IOException e) {
            Logger.error(e)
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e)
        } finally {
            try {
                // fis is still null when opening the file threw, hence the safe-navigation call.
                fis?.close()
            } catch (IOException e) {
                Logger.error(e)
            }
        }
    }

    /**
     * Convert byte array to hex string.
     *
     * @param bytes
     * @return String
     */
    public static String byteArrayToHexString(byte... bytes) {
        StringBuilder sb = new StringBuilder()
        int v
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into the range 0 to 255; for example, byte -1 becomes
            // 255, which gives "ff".
            v = bytes[i] & 0xFF
            // Padding keeps each byte at two characters: 10 gives "0a". A 20-byte SHA-1 digest
            // therefore always yields 40 characters.
            if (v < 16) {
                sb.append('0')
            }
            sb.append(Integer.toHexString(v))
        }
        return sb.toString()
    }
}
