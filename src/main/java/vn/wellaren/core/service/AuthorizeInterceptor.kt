/*
 * Wraps each outgoing request body in a signed envelope before OkHttp sends it. intercept reads
 * the body as UTF-8 text through bodyToString and asks EncryptionService for an HMAC checksum of
 * that text. When the checksum is non-empty, it replaces the body with the JSON of an
 * AuthorizeRequest built from the checksum, the merchant id and the original text.
 */
package vn.wellaren.core.service

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import vn.wellaren.core.helper.GsonProvider
import vn.wellaren.model.Authorize
import vn.wellaren.model.AuthorizeRequest

internal class AuthorizeInterceptor(private val encryptionService: EncryptionService) : Interceptor {
    private val gson: Gson = GsonProvider.instance

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var newRequest = request
        val requestBody = newRequest.body()

        if (requestBody != null) {
            val content = bodyToString(requestBody)
            val checksum = encryptionService.checksum(content)

            // An empty checksum leaves the request unchanged
            if (checksum.isNotEmpty()) {
                // Create new AuthorizeRequest
                val authorize = Authorize.create(checksum, encryptionService.merchantId)
                val request = AuthorizeRequest.create(authorize, content)

                // The rebuilt request keeps the original content type but is always sent as POST,
                // whatever method it had before.
                newRequest = newRequest.newBuilder().post(RequestBody.create(requestBody.contentType(), gson.toJson(request))).build()
            }
        }

        return chain.proceed(newRequest)
    }

    companion object {

        private fun bodyToString(requestBody: RequestBody): String {
            val buffer = Buffer()

            // A body that fails to write yields an empty string, which is then signed as if the
            // body were empty.
            return try {
                requestBody.writeTo(buffer)
                buffer.readUtf8()
            } catch (e: IOException) {
                ""
            } finally {
                buffer.close()
            }
        }
    }
}
