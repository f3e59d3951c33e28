/*
 * Verifies in-app purchase data against an RSA public key and assembles that key from several
 * stored pieces. constructPublicKey concatenates a caller-supplied prefix with a string resource,
 * a constant, a reversed slice of a shared constant and a case-swapped literal. verifyPurchase
 * rejects empty input, builds the key with generatePublicKey and checks the Base64 signature with
 * verify using SHA1withRSA.
 */
package com.android.vpn.utils

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.vpn.Constants
import com.android.vpn.MyApplication
import com.android.vpn.R
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object BillingSecurityUtil {
    private val LOG_TAG = "IABUtil/Security"
    private val KEY_FACTORY_ALGORITHM = "RSA"
    private val SIGNATURE_ALGORITHM = "SHA1withRSA"
    private const val encodedKeyPart = "WqUcvdfoVCLCWcgxhdOWo4JfB07ZVUtHWtnTVMiP0I"

    fun getRandomHash(): String = MyApplication.get().getString(R.string.random_hash)
    /**
     * Flips the case of each letter and leaves other characters alone, e.g. "aB1" becomes "Ab1".
     */
    fun swapCase(cs: String): String {
        val stringArray = cs.toCharArray()
        val length = stringArray.size
        for (i in 0 until length) {
            val c = stringArray[i]
            if (Character.isUpperCase(c)) {
                stringArray[i] = Character.toLowerCase(c)
            } else if (Character.isLowerCase(c)) {
                stringArray[i] = Character.toUpperCase(c)
            }
        }
        return String(stringArray)
    }

    // The public key is assembled from several separately stored parts.
    fun constructPublicKey(origin: String) = "$origin${getRandomHash()}$encodedKeyPart${getEnd()}${getMoreOfThisKey()}"

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo; a bad spec is logged and rethrown as
     * IllegalArgumentException, and a missing RSA provider becomes a RuntimeException.
     */
    fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            Log.e(LOG_TAG, "Invalid key specification.")
            throw IllegalArgumentException(e)
        }
    }

    /**
     * getReverse returns the characters from index 10 up to 133 of the constant in reverse order,
     * so the constant must be at least 133 characters long.
     */
    fun getEnd() = TextUtils.getReverse(Constants.MIDDLE_HASH, 10, 133).toString()

    fun getMoreOfThisKey() = swapCase("RuBjm19GDL7kOqPPpAdve3n2w1UeWRGgD5O4qEjJFH5p0fBtUTFrqX0iY24ltZ3HpmC3StdE0wVE51JU7ntp0/WdZdWqidaqab")

    /**
     * Returns false on malformed Base64, signature mismatch or any crypto exception; the data is
     * signed as its UTF-8 bytes.
     */
    fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.e(LOG_TAG, "Base64 decoding failed.")
            return false
        }
        try {
            val sig = Signature.getInstance(SIGNATURE_ALGORITHM)
            sig.initVerify(publicKey)
            sig.update(signedData.toByteArray())
            if (!sig.verify(signatureBytes)) {
                Log.e(LOG_TAG, "Signature verification failed.")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            Log.e(LOG_TAG, "NoSuchAlgorithmException.")
        } catch (e: InvalidKeyException) {
            Log.e(LOG_TAG, "Invalid key specification.")
        } catch (e: SignatureException) {
            Log.e(LOG_TAG, "Signature exception.")
        }
        return false
    }

    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(LOG_TAG, "Purchase verification failed: missing data.")
            return false
        }
        // A malformed key is not caught here, so the IllegalArgumentException from
        // generatePublicKey reaches the caller.
        val key = generatePublicKey(base64PublicKey)
        return verify(key, signedData, signature)
    }
}
