/*
 * Passes successful response data through unchanged and turns any failure into a CommonException
 * with the server code and message, blank when absent.
 */
package app.payment.response

import io.reactivex.Single
import vn.wellaren.model.CommonException
import vn.wellaren.model.WellarenResponse

class DefaultResponseHandler<T> : ResponseHandler<T>() {
    override fun handleError(response: WellarenResponse<T>): Single<T> {
        return Single.error(CommonException(response.code, response.message ?: ""))
    }

    override fun handleSuccess(response: WellarenResponse<T>): Single<T> {
        return Single.just(response.data)
    }
}
