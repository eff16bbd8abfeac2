/*
 * Runs the edits on one editor, then commits synchronously when asked, or applies asynchronously
 * by default.
 */
@file:JvmName("WellarenPreferenceKt")

package vn.wellaren.core.preference

import android.content.SharedPreferences

inline fun SharedPreferences.save(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) {
        editor.commit()
    } else {
        editor.apply()
    }
}
