/*
 * Reads the merchant id and secret key from the app's manifest meta-data and returns them preset
 * on a WellarenMerchant builder. Any exception during the lookup is caught and rethrown as
 * MissingMetaDataException with setup instructions; this covers an unknown package, an absent
 * meta-data bundle and a missing key.
 */
package vn.wellaren

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import vn.wellaren.model.WellarenMerchant

class WellarenSdk {

    @SuppressLint("PackageManagerGetMetaData")
    fun loadMerchantFromMetaData(context: Context): WellarenMerchant.Builder {
        try {
            val _context = context.applicationContext
            val info = _context.packageManager.getApplicationInfo(
                _context.packageName,
                PackageManager.GET_META_DATA
            )
            // metaData is null when the manifest declares no meta-data at all, so the get below
            // throws, and the catch turns that into MissingMetaDataException.
            val metaData = info.metaData
            // A missing key throws too, so the builder never gets the text "null".
            val merchantId = metaData.get(MERCHANT_ID_PROPERTY)!!.toString()
            val secretKey = metaData.get(SECRET_KEY_PROPERTY)!!.toString()
            return WellarenMerchant.newBuilder()
                .merchantId(merchantId)
                .secretKey(secretKey)
        } catch (e: Exception) {
            throw MissingMetaDataException(
                "Dear developers. Don't forget to configure " +
                        "<meta-data android:name=\"$MERCHANT_ID_PROPERTY\" android:value=\"{your_merchant_id}\"/>\" +\n" +
                        "\"and <meta-data android:name=\"$SECRET_KEY_PROPERTY\" android:value=\"{your_secret_key}\"/> " +
                        "in your AndroidManifest.xml file.\""
            )
        }
    }

    class MissingMetaDataException(override val message: String) : RuntimeException(message)

    companion object {
        const val MERCHANT_ID_PROPERTY = "vn.wellaren.sdk.MerchantId"
        const val SECRET_KEY_PROPERTY = "vn.wellaren.sdk.SecretKey"
    }

}
