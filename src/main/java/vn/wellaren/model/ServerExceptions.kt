package vn.wellaren.model

/**
 * Errors of the transport and of the server's status codes (see WellarenExceptionHandler). They are
 * IOExceptions through [WellarenException], so OkHttp interceptors may throw them and callers
 * receive them as request failures.
 */

/** The device has no network connection (ConnectivityInterceptor). */
object NetworkUnavailableException : WellarenException()

/** Server code 9000. */
object InternalServerErrorException : WellarenException(code = 9000)

/** Server code 9001. */
object UnderMaintenanceException : WellarenException(code = 9001)

/** Server code 9002, and a response whose checksum does not match its body (ResponseInterceptor). */
object UnauthorizedErrorException : WellarenException(code = 9002)
