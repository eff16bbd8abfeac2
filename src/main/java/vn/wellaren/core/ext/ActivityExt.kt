/*
 * Adds or replaces a fragment in an activity container. Both helpers use the same open transition
 * and custom animations, tag the fragment with its class's simple name, and can push the change
 * onto the back stack. They commit only when the activity state has not been saved, or when the
 * caller allows state loss.
 */
package vn.wellaren.core.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import vn.wellaren.core.R

fun AppCompatActivity.addFragment(
    fragment: Fragment,
    containerId: Int,
    addToBackStack: Boolean = true,
    allowStateLoss: Boolean = false
) {
    val transaction = supportFragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .setCustomAnimations(
            R.anim.py_anim_enter,
            R.anim.py_anim_exit,
            R.anim.py_anim_pop_enter,
            R.anim.py_anim_pop_exit
        )
        .add(containerId, fragment, fragment.javaClass.simpleName)

    if (addToBackStack) transaction.addToBackStack(null)

    // If state is already saved and allowStateLoss is false, neither commit runs and the
    // transaction is silently dropped.
    if (!supportFragmentManager.isStateSaved) transaction.commit()
    else if (allowStateLoss) transaction.commitAllowingStateLoss()
}

fun AppCompatActivity.replaceFragment(
    fragment: Fragment,
    containerId: Int,
    addToBackStack: Boolean = true,
    allowStateLoss: Boolean = false
) {
    val transaction = supportFragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .setCustomAnimations(
            R.anim.py_anim_enter,
            R.anim.py_anim_exit,
            R.anim.py_anim_pop_enter,
            R.anim.py_anim_pop_exit
        )
        .replace(containerId, fragment, fragment.javaClass.simpleName)

    if (addToBackStack) transaction.addToBackStack(null)

    if (!supportFragmentManager.isStateSaved) transaction.commit()
    else if (allowStateLoss) transaction.commitAllowingStateLoss()
}
