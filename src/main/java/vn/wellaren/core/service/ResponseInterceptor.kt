/*
 * Checks each HTTP response body against a checksum header before passing the response on. The
 * body is read fully as text and checksummed by EncryptionService, then compared with the Checksum
 * header. A mismatch, including a missing header, throws UnauthorizedErrorException; otherwise the
 * response is rebuilt around the text already read.
 */
package vn.wellaren.core.service

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import vn.wellaren.model.UnauthorizedErrorException

class ResponseInterceptor(val encryptionService: EncryptionService) : Interceptor {

    val countDownLatch = CountDownLatch(0)
    val executorService = Executors.newSingleThreadExecutor()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)

        // string() consumes the body, so it must be rebuilt below; a null body counts as empty
        // text.
        val responseData = originalResponse.body()?.string() ?: ""

        val requestChecksum = encryptionService.checksum(responseData)
        val responseChecksum = originalResponse.header("Checksum")

        if (requestChecksum != responseChecksum) throw UnauthorizedErrorException

        // Newly created response
        val newResponse =
            originalResponse.newBuilder()
                .body(
                    originalResponse.body()!!.let {
                        ResponseBody.create(it.contentType(), responseData)
                    }
                )
                .build()

        return newResponse
    }
}
