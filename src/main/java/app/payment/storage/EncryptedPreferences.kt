/*
 * Keeps string values in a per-merchant SharedPreferences file, each value encrypted with AES in
 * CBC mode and Base64-encoded, and, when encryptKeys is set, each key encrypted with AES in ECB
 * mode. The constructor creates three ciphers and keys them from the Base64 secure key through
 * initCiphers before opening the file. Security and encoding failures are rethrown as
 * EncryptionException. put encrypts with encryptCipher and get decrypts with decryptCipher, which
 * share one key and IV, so get reads back what put wrote.
 */
package app.payment.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class EncryptedPreferences(
    context: Context,
    secureKey: String,
    merchantId: String,
    private val encryptKeys: Boolean
) {
    private val encryptCipher: Cipher
    private val decryptCipher: Cipher
    private val keyCipher: Cipher
    private val preferences: SharedPreferences

    init {
        try {
            encryptCipher = Cipher.getInstance(ALGORITHMS)
            decryptCipher = Cipher.getInstance(ALGORITHMS)
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            initCiphers(secureKey)
            val preferenceName = "vn.wellaren.paymentsdk_$merchantId"
            preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        } catch (e: GeneralSecurityException) {
            throw EncryptionException(e)
        } catch (e: UnsupportedEncodingException) {
            throw EncryptionException(e)
        }
    }

    /**
     * Returns the key as it is held in the file, so it is encrypted when encryptKeys is set; it is
     * whichever key the map yields first, or an empty string when nothing is stored.
     */
    fun getFirstKey(): String = if (preferences.all.isNotEmpty()) {
        preferences.all.keys.first()
    } else {
        ""
    }

    fun get(key: String): String? {
        // Stored keys are themselves encrypted when encryptKeys is set
        if (preferences.contains(if (encryptKeys) encrypt(key, keyCipher) else key)) {
            val decoded = Base64.decode(
                preferences.getString(if (encryptKeys) encrypt(key, keyCipher) else key, ""),
                Base64.DEFAULT
            )
            // doFinal returns the cipher to its initialized state with the same key and IV, so the
            // one decryptCipher can serve every call.
            val decrypted = decryptCipher.doFinal(decoded)
            try {
                return decrypted.toString(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                throw EncryptionException(e)
            }
        }
        // Null means the key is absent, which is not the same as a stored empty string.
        return null
    }

    /**
     * Stores the value encrypted, under the key encrypted too when encryptKeys is set; the
     * counterpart of get.
     */
    fun put(key: String, value: String) {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a
        // following get sees the value.
        preferences.edit()
            .putString(if (encryptKeys) encrypt(key, keyCipher) else key, encrypt(value, encryptCipher))
            .apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    fun initCiphers(secureKey: String) {
        // The IV is the first block-size bytes of a fixed string
        val ivBytes = ByteArray(encryptCipher.blockSize)
        val ivInput = "IV_PLACEHOLDER16".toByteArray()
        // Copies exactly blockSize bytes, 16 for AES, so the source string must be at least that
        // long or arraycopy throws.
        System.arraycopy(ivInput, 0, ivBytes, 0, encryptCipher.blockSize)
        val initializationVector = IvParameterSpec(ivBytes)

        val keyBytes = Base64.decode(secureKey, Base64.DEFAULT)
        // AES accepts only 16, 24 or 32 key bytes; any other length makes init throw, and the
        // constructor wraps that as EncryptionException.
        val key = SecretKeySpec(keyBytes, ALGORITHMS)

        encryptCipher.init(Cipher.ENCRYPT_MODE, key, initializationVector)
        decryptCipher.init(Cipher.DECRYPT_MODE, key, initializationVector)
        // ECB takes no IV and encrypts the same key to the same bytes every time, which is what
        // lets get and put find an entry by its encrypted key.
        keyCipher.init(Cipher.ENCRYPT_MODE, key)
    }

    /**
     * Example: "hello" is 5 UTF-8 bytes, padded by PKCS5 to one 16-byte block, which encodes to 24
     * Base64 characters plus the newline that Base64.DEFAULT appends.
     */
    fun encrypt(s: String, cipher: Cipher): String {
        val encodedBytes = try {
            cipher.doFinal(s.toByteArray(charset("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            throw EncryptionException(e)
        }
        return Base64.encodeToString(encodedBytes, Base64.DEFAULT)
    }

    class EncryptionException(cause: Throwable) : RuntimeException(cause)

    companion object {
        private const val ALGORITHMS = "AES/CBC/PKCS5Padding"
    }
}
