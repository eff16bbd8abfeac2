/*
 * Holds shared helpers. Two strip Vietnamese accents and phone number spacing from strings, two
 * animate a view's height open and shut, one compares lists in order, one hides the keyboard from
 * a fragment, and two handle throwables through Ln. Each helper is stateless and works on its
 * receiver alone.
 */
package app.transfer.di

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.animation.CollapseAnimation
import app.animation.CollapseAnimationListener
import app.animation.ExpandAnimation
import app.animation.ExpandAnimationListener
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.Ln

/**
 * Vietnamese accented letters, grouped by the plain Latin letter they are replaced with
 */
const val REGEX_ACCENT_1 = "[\u00e0\u00e1\u1ea1\u1ea3\u00e3\u00e2\u1ea7\u1ea5\u1ead\u1ea9\u1eab\u0103\u1eb1\u1eaf\u1eb7\u1eb3\u1eb5]"

const val REGEX_ACCENT_2 = "[\u00e8\u00e9\u1eb9\u1ebb\u1ebd\u00ea\u1ec1\u1ebf\u1ec7\u1ec3\u1ec5]"

const val REGEX_ACCENT_3 = "[\u00ec\u00ed\u1ecb\u1ec9\u0129]"

const val REGEX_ACCENT_4 = "[\u00f2\u00f3\u1ecd\u1ecf\u00f5\u00f4\u1ed3\u1ed1\u1ed9\u1ed5\u1ed7\u01a1\u1edd\u1edb\u1ee3\u1edf\u1ee1]"

const val REGEX_ACCENT_5 = "[\u00f9\u00fa\u1ee5\u1ee7\u0169\u01b0\u1eeb\u1ee9\u1ef1\u1eed\u1eef]"

const val REGEX_ACCENT_6 = "[\u1ef3\u00fd\u1ef5\u1ef7\u1ef9]"

/**
 * A single character, not a bracket class, yet it is still compiled as a regex in removeAccents.
 */
const val REGEX_ACCENT_7 = "\u0111"

/**
 * The DECODE groups are matched in removeAccents and replaced with upper-case letters, while the
 * ACCENT groups get lower-case ones.
 */
const val REGEX_DECODE_1 = "[\u00c0\u00c1\u1ea0\u1ea2\u00c3\u00c2\u1ea6\u1ea4\u1eac\u1ea8\u1eaa\u0102\u1eb0\u1eae\u1eb6\u1eb2\u1eb4]"

const val REGEX_DECODE_2 = "[\u00c8\u00c9\u1eb8\u1eba\u1ebc\u00ca\u1ec0\u1ebe\u1ec6\u1ec2\u1ec4]"

const val REGEX_DECODE_3 = "[\u00cc\u00cd\u1eca\u1ec8\u0128]"

const val REGEX_DECODE_4 = "[\u00d2\u00d3\u1ecc\u1ece\u00d5\u00d4\u1ed2\u1ed0\u1ed8\u1ed4\u1ed6\u01a0\u1edc\u1eda\u1ee2\u1ede\u1ee0]"

const val REGEX_DECODE_5 = "[\u00d9\u00da\u1ee4\u1ee6\u0168\u01af\u1eea\u1ee8\u1ef0\u1eec\u1eee]"

const val REGEX_DECODE_6 = "[\u1ef2\u00dd\u1ef4\u1ef6\u1ef8]"

const val REGEX_DECODE_7 = "\u0110"

/**
 * Runs fourteen regex passes in turn, compiling each pattern again on every call. Characters
 * outside all the groups pass through untouched, so the string length never changes.
 */
fun String.removeAccents(): String = this.replace(REGEX_ACCENT_1.toRegex(), "a")
    .replace(REGEX_ACCENT_2.toRegex(), "e")
    .replace(REGEX_ACCENT_3.toRegex(), "i")
    .replace(REGEX_ACCENT_4.toRegex(), "o")
    .replace(REGEX_ACCENT_5.toRegex(), "u")
    .replace(REGEX_ACCENT_6.toRegex(), "y")
    .replace(REGEX_ACCENT_7.toRegex(), "d")
    .replace(REGEX_DECODE_1.toRegex(), "A")
    .replace(REGEX_DECODE_2.toRegex(), "E")
    .replace(REGEX_DECODE_3.toRegex(), "I")
    .replace(REGEX_DECODE_4.toRegex(), "O")
    .replace(REGEX_DECODE_5.toRegex(), "U")
    .replace(REGEX_DECODE_6.toRegex(), "Y")
    .replace(REGEX_DECODE_7.toRegex(), "D")

/**
 * Trims the ends, then strips every inner space and every U+00A0 character, e.g. " 090 123 4567 "
 * becomes "0901234567".
 */
fun String.toRawFormatPhoneNumber(): String = trim().replace(" ", "")
    .replace("\u00A0", "")

fun View.expand(onExpand: (() -> Unit)? = null) {
    // Measures at exactly the parent's width with unbounded height to learn the natural height.
    // The cast throws if the parent is not a View.
    measure(
        View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val targetHeight = measuredHeight

    // The height is zeroed before the view is made visible, so the animation grows it from nothing
    // instead of flashing at full size.
    layoutParams.height = 0
    visible()

    val animation = ExpandAnimation(this, targetHeight)
    // Duration is in milliseconds and matches the one used by collapse.
    animation.duration = 200
    animation.setAnimationListener(ExpandAnimationListener(onExpand))

    startAnimation(animation)
}

// Does nothing with the throwable.
fun Ln.ignore(t: Throwable) {
}

/**
 * Logs the throwable at error level.
 */
fun Ln.logError(t: Throwable) {
    e(t)
}

/**
 * True only for equal sizes and equal elements at every index, e.g. [1, 2] against [2, 1] is
 * false.
 */
fun <T> List<T>.sameElements(list: List<T>) = size == list.size &&
        zip(list).none { it.first != it.second }

fun Fragment.hideKeyboard(view: View?) {
    // Does nothing if the fragment has no context, if the view is null, or if the service is not
    // an InputMethodManager.
    context?.getSystemService(Context.INPUT_METHOD_SERVICE)?.let { systemService ->
        val inputMethodManager = systemService as? InputMethodManager

        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

fun View.collapse(onCollapse: (() -> Unit)? = null) {
    // Starts from the last measured height and does not measure again, so the view should already
    // have been laid out.
    val initialHeight = measuredHeight

    val animation = CollapseAnimation(this, initialHeight)
    animation.duration = 200
    animation.setAnimationListener(CollapseAnimationListener(onCollapse))

    startAnimation(animation)
}
