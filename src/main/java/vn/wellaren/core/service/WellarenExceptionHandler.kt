/*
 * Turns server result codes and network failures in a WellarenResponse stream into model
 * exceptions. Codes 9000, 9001, 9002 and 9026 become errors, and any other response passes through
 * unchanged. Unknown-host, connection and HTTP errors are then replaced by
 * NetworkUnavailableException, while other errors, including the ones just created, pass on
 * unchanged.
 */
package vn.wellaren.core.service

import io.reactivex.Observable
import java.net.ConnectException
import java.net.UnknownHostException
import retrofit2.HttpException
import vn.wellaren.model.CommonException
import vn.wellaren.model.InternalServerErrorException
import vn.wellaren.model.NetworkUnavailableException
import vn.wellaren.model.WellarenResponse
import vn.wellaren.model.UnauthorizedErrorException
import vn.wellaren.model.UnderMaintenanceException

@Suppress("IMPLICIT_CAST_TO_ANY")
fun Observable<WellarenResponse<*>>.result() =
    flatMap {
        Observable.error<WellarenResponse<*>>(
            when (it.code) {
                9000 -> InternalServerErrorException
                9001 -> UnderMaintenanceException
                9002 -> UnauthorizedErrorException
                // A null server message gives a CommonException with an empty message.
                9026 -> CommonException(message = it.message ?: "")
                else -> return@flatMap Observable.just(it)
            }
        )
    }.onErrorResumeNext { it: Throwable ->
        Observable.error<WellarenResponse<*>>(
            when (it) {
                is UnknownHostException, is ConnectException, is HttpException -> NetworkUnavailableException
                else -> it
            }
        )
    }
