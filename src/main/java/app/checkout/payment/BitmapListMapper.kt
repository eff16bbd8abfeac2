/*
 * Unwraps a list of optional bitmaps into a bitmap list state, keeping order and size.
 */
package app.checkout.payment

import android.graphics.Bitmap
import payment.method.state.CheckoutAction
import io.reactivex.functions.Function
import vn.wellaren.core.util.Optional

object BitmapListMapper : Function<List<Optional<Bitmap>>, CheckoutAction.BitmapListState> {

    override fun apply(imageList: List<Optional<Bitmap>>): CheckoutAction.BitmapListState {

        // There is one entry per input item, so positions still line up with the source list.
        val images = imageList.map { it.value }
        return CheckoutAction.BitmapListState(images)
    }
}
