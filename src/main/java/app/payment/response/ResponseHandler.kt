/*
 * Splits a server response into success or error for use in flatMap: only code 0 with non-null
 * data succeeds, so code 0 without data goes to handleError.
 */
package app.payment.response

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.model.WellarenResponse

abstract class ResponseHandler<T> : Function<WellarenResponse<T>, Single<T>> {
    override fun apply(response: WellarenResponse<T>): Single<T> {
        return if (response.code == 0 && response.data != null) {
            handleSuccess(response)
        } else {
            handleError(response)
        }
    }

    abstract fun handleSuccess(response: WellarenResponse<T>): Single<T>
    abstract fun handleError(response: WellarenResponse<T>): Single<T>

}
