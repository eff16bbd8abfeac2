/*
 * Signs and encrypts data with keys derived from the merchant id and secret key. checksum computes
 * an HMAC-SHA256 over UTF-8 text and returns it Base64 encoded without line breaks, with callers
 * serialized through a ReentrantLock. The public encrypt produces AES-CBC ciphertext through the
 * private encrypt. That method derives a 256-bit AES key from the secret key with PBKDF2, builds
 * the cipher on RxJava's single scheduler and blocks for the result, reporting any failure as
 * null.
 */
package vn.wellaren.core.service

import android.util.Base64
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import vn.wellaren.core.util.Ln

class EncryptionService(val merchantId: String,
                                 val secretKey: String) {
    /**
     * HMAC key bytes join the secret key, a fixed middle part and the merchant id; they are built
     * once at construction and reused by every checksum call.
     */
    private val wellarenKeyByteArray: ByteArray = "$secretKey:P@y00:$merchantId".toByteArray(UTF8_CHARSET)
    private val lock = ReentrantLock()

    private fun encrypt(content: ByteArray): ByteArray? {
        // Building the cipher inside Single.create routes key and cipher setup errors to onError.
        // Errors from doFinal are logged, and onErrorComplete turns them into an empty Maybe, so
        // blockingGet returns null.
        return Single.create<Cipher> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    val saltBytes = WELLAREN_SALT_VALUE.toByteArray()
                    val encryptedPassword = getEncryptedPassword(secretKey, saltBytes)
                    val secretKeySpec = SecretKeySpec(encryptedPassword, "AES")
                    // Only the first 16 bytes, one AES block, are used, so the vector string must
                    // encode to at least 16 bytes.
                    val ivParameterSpec = IvParameterSpec(WELLAREN_INIT_VECTOR.toByteArray(), 0, 16)
                    val cipher = Cipher.getInstance(AES_ALGORITHM)
                    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)

                    emitter.onSuccess(cipher)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
                .map { cipher -> cipher.doFinal(content) }
                .doOnError { error -> Ln.w(error) }
                .toMaybe()
                .onErrorComplete() // Detect error outside: an empty result is null
                .subscribeOn(Schedulers.single())
                .blockingGet()
    }

    private fun getEncryptedPassword(password: String, salt: ByteArray): ByteArray {
        // Stays empty when PBKDF2 is unavailable or the spec is rejected; SecretKeySpec then
        // throws on the empty key, and the Single reports that as an error.
        var ret = ByteArray(0)
        try {
            // 4096 iterations with a 256-bit output give a 32-byte key, selecting AES-256.
            val spec = PBEKeySpec(password.toCharArray(), salt, WELLAREN_PASSWORD_ITERATIONS, WELLAREN_KEY_SIZE)
            val skf = SecretKeyFactory.getInstance(HASH_ALGORITHM)
            ret = skf.generateSecret(spec).encoded
        } catch (e: NoSuchAlgorithmException) {
            Ln.w(e)
        } catch (e: InvalidKeySpecException) {
            Ln.w(e)
        }

        return ret
    }

    /**
     * Generates checksum data from content using wellarenKeyByteArray
     *
     * @param data for signing
     * @return base64 encoded with NO_WRAP flag
     */
    fun checksum(data: String): String {
        lock.lock()
        try {
            // A fresh Mac is created and initialized from the stored key bytes on every call.
            val wellarenKey = SecretKeySpec(wellarenKeyByteArray, HMAC_SHA)
            val mac = Mac.getInstance(HMAC_SHA)
            mac.init(wellarenKey)
            return Base64.encodeToString(mac.doFinal(data.toByteArray(EncryptionService.UTF8_CHARSET)), Base64.NO_WRAP)
        } finally {
            lock.unlock()
        }
    }


    /**
     * @param content string in UTF-8 format
     * @return base64 encoded encrypted string
     */
    fun encrypt(content: String): String {
        // An empty string signals failed encryption; otherwise the ciphertext is Base64 encoded
        // with DEFAULT flags, which wrap lines, unlike checksum's NO_WRAP output.
        return if (encrypt(content.toByteArray()) != null) {
            Base64.encodeToString(encrypt(content.toByteArray()), Base64.DEFAULT)
        } else ""

    }

    companion object {
        private const val WELLAREN_SALT_VALUE = "PayooZC4HX4ntSDK"
        private const val WELLAREN_INIT_VECTOR = "Wellaren@@VF4mpESDK"
        private const val WELLAREN_KEY_SIZE = 256
        private const val WELLAREN_PASSWORD_ITERATIONS = 4096
        private const val AES_ALGORITHM = "AES/CBC/PKCS5Padding"
        private const val HASH_ALGORITHM = "PBKDF2WithHmacSHA1"
        private val UTF8_CHARSET = Charset.forName("UTF-8")
        private const val HMAC_SHA = "HmacSHA256"
    }
}
