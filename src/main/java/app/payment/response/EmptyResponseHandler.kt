package app.payment.response

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.model.CommonException
import vn.wellaren.model.WellarenResponse

/**
 * For the routes that answer no data (removetoken, RemoveAuthToken): a zero code is success and
 * emits Unit, since a Single cannot carry the null data; any other code becomes a CommonException.
 */
class EmptyResponseHandler : Function<WellarenResponse<Void?>, Single<Unit>> {
    override fun apply(response: WellarenResponse<Void?>): Single<Unit> =
        if (response.code == 0) {
            Single.just(Unit)
        } else {
            // A null message becomes empty text.
            Single.error(CommonException(response.code, response.message ?: ""))
        }
}
