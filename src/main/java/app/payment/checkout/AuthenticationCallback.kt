/*
 * Callback taking a reference, detail and authentication type to authenticate.
 */
package app.payment.checkout

import vn.wellaren.paymentsdk.data.model.AuthenticationType

interface AuthenticationCallback {

    fun authenticate(reference: String, detail: String, authType: AuthenticationType)

}
