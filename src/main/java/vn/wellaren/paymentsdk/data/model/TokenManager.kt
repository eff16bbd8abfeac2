/*
 * Keeps per-user auth tokens in EncryptedPreferences under keys of the form "merchantId_userId",
 * and revokes them on the server through PaymentRepository. The encryption key is a Base64 AES-256
 * key that is generated once and kept in plain SharedPreferences, and it is resolved lazily on the
 * first token access. Removal clears the encrypted store before the server call, and the result
 * reaches an optional TokenManagerListener on the main thread. Each subscription is added to the
 * caller's CompositeDisposable, so disposing it drops pending removals.
 */
package vn.wellaren.paymentsdk.data.model

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import app.transfer.di.PaymentRepository
import app.payment.storage.EncryptedPreferences

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator

import vn.wellaren.core.ext.addTo
import vn.wellaren.core.util.Ln
import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

class TokenManager(private val context: Context,
                   private val merchantId: String,
                   private val coreInteractor: PaymentRepository,
                   private val disposable: CompositeDisposable) {

    private val preferenceName = "vn.wellaren.paymentsdk_uuid"
    private val prefUUID = "wellaren-uuid"
    private val preference: SharedPreferences by lazy {
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    /**
     * Lazy, so the key is only read or generated when a token is first loaded, saved or removed.
     */
    private val securePreferences by lazy {
        EncryptedPreferences(context, getRandomKey(), merchantId, false)
    }

    /**
     * return saved token by using merchantId_userId as key
     * @param userId wellarenUserId
     * @return authentication token to api
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun loadToken(userId: String): String? {
        val authToken = securePreferences.get("${merchantId}_$userId")
        // If this user has no token, any entry found under another key is treated as the previous
        // user's. That entry is wiped locally and revoked remotely without a listener, and the
        // null or empty value is still returned.
        if (authToken.isNullOrEmpty()) {
            val lastUserId = securePreferences.getFirstKey()
            if (lastUserId.isNotEmpty()) {
                val curToken = securePreferences.get(lastUserId) ?: ""
                // The store is cleared before the remote call, so the local copy is gone even if
                // revocation fails.
                securePreferences.clear()
                removeAuthToken(lastUserId, curToken)
            }
        }
        return authToken
    }

    /**
     * save token for future and caching
     * @param userId wellarenUserId
     * @param authToken auth token
     */
    fun saveToken(userId: String, authToken: String) {
        securePreferences.put("${merchantId}_$userId", authToken)
    }

    /**
     * Remove a token based on given userId
     * @param userId wellarenUserId
     * @param listener callback result
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun removeToken(userId: String, listener: TokenManagerListener) {
        val authToken = securePreferences.get("${merchantId}_$userId")
        if (authToken != null) {
            // clear() wipes every key in the store, not just this user's entry.
            securePreferences.clear()
            removeAuthToken(userId, authToken, listener)
        } else {
            // With no local token, no server call is made and the failure is reported
            // synchronously.
            listener.onRemoveFailed(WellarenException(
                message = context.getString(R.string.text_token_local_not_exist)
            ))
        }
    }

    private fun getKeyGenerator(): String {
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256)
        val secretKey = keyGenerator.generateKey()
        val encodedKey = Base64.encodeToString(secretKey.encoded, Base64.DEFAULT)
        preference.apply {
            edit().putString(prefUUID, encodedKey).apply()
        }
        return encodedKey
    }

    private fun getRandomKey(): String {
        // An empty string means no key has been stored yet, so a new one is generated and
        // persisted.
        val uuid = preference.getString(prefUUID, "") ?: ""
        if (uuid.isEmpty()) {
            return getKeyGenerator()
        } else {
            return uuid
        }
    }

    /**
     * Remove from store and return result by using listener
     */
    private fun removeAuthToken(userId: String, authToken: String, listener: TokenManagerListener? = null) {
        // Observing on the main thread lets listener callbacks touch UI directly.
        coreInteractor.removePaymentToken(userId = userId, authToken = authToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener?.onRemoveSuccess()
            }, { error ->
                listener?.onRemoveFailed(error)
                Ln.e(error)
            }).addTo(disposable)
    }

}
