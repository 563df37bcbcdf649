/*
 * Checks at run time that the installed package's signing certificates match fixed SHA-1 digests,
 * and throws IllegalStateException when none does. verifySignature gets the signers through the
 * getSigners extension, hashes each certificate in turn and stops at the first match. A missing
 * package or hash algorithm is logged and treated as no match, while other exceptions propagate.
 */
package app.startup

import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.Signature
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import logging.Logger2

class SignatureVerifier {

    /**
     * Each digest is written as 20 ints from 0 to 255, and toByte wraps values above 127 to
     * negative bytes (200 becomes -56), so the arrays hold the same bit patterns that
     * MessageDigest returns.
     */
    private val signatureHashA = intArrayOf(
        137, 57, 109, 196, 25,
        41, 36, 115, 151, 40,
        19, 146, 40, 103, 230,
        151, 61, 111, 92, 80
    ).map { it.toByte() }.toByteArray()

    private val signatureHashB = intArrayOf(
        237, 143, 254, 16, 86,
        95, 213, 175, 2, 36,
        25, 25, 137, 99, 45,
        82, 172, 167, 105, 108
    ).map { it.toByte() }.toByteArray()

    private val signatureHashC = intArrayOf(
        56, 123, 157, 179, 138,
        59, 149, 22, 186, 148,
        102, 244, 55, 173, 157,
        77, 188, 31, 70, 101
    ).map { it.toByte() }.toByteArray()

    private val signatureHashD = intArrayOf(
        182, 114, 158, 219, 83,
        199, 247, 60, 207, 98,
        138, 124, 152, 245, 219,
        68, 82, 101, 211, 224
    ).map { it.toByte() }.toByteArray()

    /**
     * GET_SIGNING_CERTIFICATES and signingInfo are available from API 28. The result is null when
     * signingInfo is absent, and NameNotFoundException is thrown when the package name is not
     * found.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun PackageManager.getSigners(application: Application): Array<Signature>? =
        getPackageInfo(application.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            .signingInfo
            ?.apkContentsSigners

    // Returns only when a signing certificate's SHA-1 digest matches a known one.
    fun verifySignature(application: Application) {
        try {
            val packageManager = application.packageManager

            // A null signer array becomes empty, so the loop does nothing and control reaches the
            // final throw.
            val signatures = packageManager.getSigners(application) ?: arrayOf()
            signatures.forEach { signature ->
                val md = MessageDigest.getInstance("SHA")
                // The "SHA" algorithm name selects SHA-1, whose 20-byte digest has the same length
                // as each stored array. The digest is taken over the certificate's encoded bytes.
                md.update(signature.toByteArray())
                val signatureHash = md.digest()
                if (signatureHash.contentEquals(signatureHashD) || signatureHash.contentEquals(signatureHashA) || signatureHash.contentEquals(
                        signatureHashC
                    )
                ) {
                    // forEach is inline, so this return leaves verifySignature itself and not just
                    // the lambda.
                    return
                }
            }
        } catch (exception: Exception) {
            // Lookup and algorithm failures are only logged and then fall through to the throw
            // below, while any other exception is rethrown unchanged.
            when (exception) {
                is PackageManager.NameNotFoundException, is NoSuchAlgorithmException -> {
                    Logger2.logException(exception)
                }
                else -> {
                    throw exception
                }
            }
        }
        // Reached when the signer list is empty, when no digest matched, or after a logged
        // exception. The exception has no message.
        throw IllegalStateException()
    }

}
