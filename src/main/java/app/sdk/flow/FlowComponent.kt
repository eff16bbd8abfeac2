/*
 * Declares what a flow-level component must supply: payment preferences, a navigator and
 * navigation arguments.
 */
package app.sdk.flow

import app.navigation.NavigationOption
import app.navigation.PaymentNavigator
import app.payment.storage.PaymentOptionProvider

interface FlowComponent {
    val paymentPreferences: PaymentOptionProvider

    val navigator: PaymentNavigator

    val navigationArgs: NavigationOption
}
