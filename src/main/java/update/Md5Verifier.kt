/*
 * Checks a file against an expected MD5 by streaming it through MessageDigest, turning the digest
 * into 32 hex digits and comparing case-insensitively. Any read or digest failure produces an
 * empty string, which matches treats as a mismatch.
 */
package update

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest

object Md5Verifier {
    private fun computeFileMd5(file: File): String {
        return try {
            FileInputStream(file).use { inputStream -> md5Hex(inputStream) }
        } catch (e: Exception) {
            ""
        }
    }

    private fun md5Hex(stream: InputStream): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            var length: Int
            // read returns -1 at the end of the stream, which ends the loop.
            while (stream.read(buffer).also { length = it } > 0) {
                digest.update(buffer, 0, length)
            }
            // BigInteger drops leading zeros, so a digest starting with byte 0x0a prints as 31 hex
            // digits. %32s left-pads it with spaces, which are then replaced with zeros.
            val md5 = BigInteger(1, digest.digest()).toString(16)
            try {
                String.format("%32s", md5).replace(' ', '0')
            } catch (e: Exception) {
                md5
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun matches(srcMd5: String, file: File): Boolean {
        if (!file.exists()) return false
        // An empty expected hash is rejected outright instead of being compared.
        if (srcMd5.isEmpty()) return false

        val fileMd5 = computeFileMd5(file)
        return if (fileMd5.isEmpty()) {
            false
        } else fileMd5.equals(srcMd5, ignoreCase = true)
    }
}
