/*
 * Base for a named private preferences file that forwards each change key to the subclass. Nested
 * property delegates map Int, Boolean, String or any Gson-serialized value onto one key. Reads go
 * straight to the file, and writes go through save without commit, so they are applied
 * asynchronously.
 */
package vn.wellaren.core.preference

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import java.lang.reflect.Type

import kotlin.reflect.KProperty

import kotlin.properties.ReadWriteProperty

abstract class WellarenPreference(val context: Context) {

    /**
     * The file name comes from the subclass, and the file is opened on first access.
     */
    val preference: SharedPreferences by lazy {
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    abstract val preferenceName: String

    /**
     * Kept as a field so that the registered listener stays referenced for the life of this
     * object.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        onPreferenceChanged(key)
    }

    init {
        preference.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * The key is null on newer platforms when preferences are cleared.
     */
    abstract fun onPreferenceChanged(key: String?)

    /**
     * Each delegate reads the key named name on every get, returning defaultValue when the key is
     * absent.
     */
    class IntPreference(val preferences: SharedPreferences, val name: String, val defaultValue: Int) : ReadWriteProperty<Any, Int> {
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            preferences.save {
                putInt(name, value)
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): Int {
            return preferences.getInt(name, defaultValue)
        }
    }

    class BooleanPreference(val preferences: SharedPreferences, val name: String, val defaultValue: Boolean) : ReadWriteProperty<Any, Boolean> {
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            preferences.save {
                putBoolean(name, value)
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
            return preferences.getBoolean(name, defaultValue)
        }
    }

    class StringPreference(val preferences: SharedPreferences, val name: String, val defaultValue: String) : ReadWriteProperty<Any, String> {
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
            preferences.save {
                putString(name, value)
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): String {
            // The non-null default covers a missing key.
            return preferences.getString(name, defaultValue)!!
        }
    }

    /**
     * Stores the value as JSON under name. The reflective type lets generic values such as lists
     * deserialize to their element types.
     */
    class AnyPreference<T>(val preferences: SharedPreferences, val name: String, val gson: Gson, val type: Type) : ReadWriteProperty<Any, T?> {

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            preferences.save {
                putString(name, gson.toJson(value))
            }
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): T? {
            return gson.fromJson(preferences.getString(name, ""), type)
        }
    }
}
