/*
 * Holds small general helpers: null defaults, an Optional wrapper, form-style URL encoding, a
 * block runner that logs and reports exceptions instead of throwing, and a context wrapper that
 * forces an app language.
 */
package vn.wellaren.core.ext

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.net.URLEncoder
import java.util.Locale
import vn.wellaren.core.util.Ln
import vn.wellaren.core.util.Optional
import vn.wellaren.model.Language

// common
inline fun <T> List<T>?.orEmpty() = this ?: ArrayList<T>()
inline fun <T> T.asOptional() = Optional(this)
inline fun Double?.orZero() = this ?: 0.0
inline fun <T> T.ifNull(function: () -> Unit, otherwise: (T) -> Unit) {
    if (this == null) function()
    else otherwise(this)
}

/**
 * URLEncoder encodes spaces as "+", so mapOf("a b" to "x&y") gives "a+b=x%26y"; an empty map gives
 * "".
 */
fun Map<String, String>.toEncodedUrl() = map {
    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(
        it.value,
        "UTF-8"
    )
}.joinToString("&")

/**
 * error must be noinline because a nullable function type cannot be inlined; only Exception is
 * caught, and each one is logged before the optional callback runs.
 */
inline fun tryBlock(noinline error: ((Exception) -> Unit)? = null, body: () -> Unit) {
    try {
        body()
    } catch (e: Exception) {
        Ln.d(e)
        error?.invoke(e)
    }
}

inline fun Context.wrap(language: Language = Language.VIETNAMESE): Context {
    var context = this
    // This changes the process-wide default locale as a side effect, not just the returned
    // context.
    Locale.setDefault(language.locale)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // The chosen locale goes in first so it leads the list; the set drops it if the system
        // list repeats it.
        val locales = mutableSetOf(language.locale).also {
            val localeList = LocaleList.getDefault()
            for (i in 0 until localeList.size()) {
                it.add(localeList[i])
            }
        }.toTypedArray()

        val config: Configuration = context.resources.configuration
        val sysConfig = Configuration(config)
        sysConfig.setLocales(LocaleList(*locales))
        context = context.createConfigurationContext(sysConfig)
    } else {

        // On older versions this mutates the existing resources configuration in place and returns
        // the same context.
        val config = context.resources.configuration
        config.locale = language.locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
    return context
}
