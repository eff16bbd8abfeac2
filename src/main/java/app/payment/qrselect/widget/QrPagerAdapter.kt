/*
 * Pages through QrCodeFragment instances that callers put into the internal fragments list, and
 * count, page and title all read that list directly. The title is the provider name of the
 * fragment's QR code, or null, and only the current page is resumed.
 */
package app.payment.qrselect.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.payment.qrselect.QrCodeFragment

class QrPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    internal val fragments: MutableList<QrCodeFragment> = arrayListOf()

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].getQrCode()?.providerName
    }
}
