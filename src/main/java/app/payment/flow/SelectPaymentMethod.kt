/*
 * Parcelable wrapper for a navigation option, which defaults to NavigationOption.OrderMethods()
 * when none is given.
 */
package app.payment.flow

import android.os.Parcelable
import app.navigation.NavigationOption
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SelectPaymentMethod(
        val navigationOption: NavigationOption = NavigationOption.OrderMethods()) : Parcelable
