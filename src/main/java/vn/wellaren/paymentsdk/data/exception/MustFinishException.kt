/*
 * An error built from a code given by the caller that also carries a group type and a
 * ResponseObject; unlike the other errors here, it is public.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.ResponseObject

class MustFinishException(
    code: Int,
    val groupType: Int,
    val responseObject: ResponseObject
) : WellarenException(code)
