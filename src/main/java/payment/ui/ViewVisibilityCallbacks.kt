package payment.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paymentsdk.R

/**
 * This class is used to register with Fragment LifecycleCallbacks
 * In every fragment view creation we show or hide the copyright, associate and customer support areas
 */
class ViewVisibilityCallbacks(
    private val host: BaseActivity
) : FragmentManager.FragmentLifecycleCallbacks() {

    /**
     * Runs on every fragment view creation, so the visibility follows the current
     * isCopyrightDisabled value each time.
     */
    override fun onFragmentViewCreated(
        fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?
    ) {
        // Each lookup is null-safe, so layouts without these areas are left unchanged.
        if (host.coreComponent.value.paymentPreferences.disabledCopyright) { // hide layout copyright, associates , customer support area
            v.findViewById<View>(R.id.layout_copyright)?.gone()
            v.findViewById<View>(R.id.layout_associate)?.gone()
            v.findViewById<View>(R.id.layout_customer_support)?.gone()
        } else { // show layout copyright, associates , customer support area
            v.findViewById<View>(R.id.layout_copyright)?.visible()
            v.findViewById<View>(R.id.layout_associate)?.visible()
            v.findViewById<View>(R.id.layout_customer_support)?.visible()
        }
    }
}
