/*
 * Sends log messages to the Android log with a level check, optional formatting and a computed
 * tag. Each level has three forms: a message with optional format arguments, a throwable alone,
 * and a throwable followed by a message. Each form first compares its level with
 * config.minimumLogLevel and returns 0 without building any text when the level is lower.
 * Otherwise the text goes to Print.println, which adds the thread name and works out the tag. Both
 * the level methods and Print read the shared config, so changing it affects all later calls.
 */
package vn.wellaren.core.util

import android.util.Log
import java.io.InputStream
import java.io.Reader

object Ln {
    /**
     * Starts at VERBOSE, so every level is logged until code in this module swaps or edits the
     * config.
     */
    internal var config = BaseConfig()
    @JvmField
    val print = Print()

    /**
     * Returns an empty string for a null or empty collection. The first element is always kept,
     * even when blank.
     */
    private fun <T> join(delimiter: String, objs: Collection<T>?): String {
        if (objs == null || objs.isEmpty()) {
            return ""
        }
        val iter = objs.iterator()
        // The first element is added even when blank; later elements are skipped when they are null
        // or print as whitespace only.
        val buffer = StringBuilder(toString(iter.next()))
        while (iter.hasNext()) {
            val temp = iter.next()
            if (notEmpty(temp)) {
                buffer.append(delimiter).append(toString(temp))
            }
        }
        return buffer.toString()
    }

    /**
     * Used by toString for object arrays, so nested arrays and collections are joined recursively.
     */
    private fun <T> join(delimiter: String, vararg objects: T): String {
        return join(delimiter, listOf(*objects))
    }

    private fun notEmpty(o: Any?): Boolean {
        // Trimming drops spaces and control characters, so an element that prints as only
        // whitespace counts as empty.
        return toString(o).trim { it <= ' ' }.isNotEmpty()
    }

    /**
     * Null gives def. Only object arrays match Array<*>; primitive arrays such as IntArray fall
     * through to their own toString. Reading a stream or reader uses it up, so it cannot be read
     * again after logging.
     */
    private fun toString(o: Any?, def: String = ""): String {
        var result = def
        if (o != null) {
            if (o is InputStream) {
                // Streams and readers are read to the end and logged by their text.
                result = o.bufferedReader().readText()
            } else if (o is Reader) {
                result = o.readText()
            } else if (o is Array<*>) {
                result = join(", ", *o)
            } else if (o is Collection<*>) {
                result = join(", ", o)
            } else {
                result = o.toString()
            }
        }
        return result
    }

    /**
     * String.format runs only when arguments are given, so a message containing % with no
     * arguments is logged as written. Returns Log.println's result, or 0 when the level is
     * filtered out.
     */
    fun d(s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.DEBUG) return 0
        var s = toString(s1)
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        return print.println(Log.DEBUG, s)
    }

    /**
     * Logs only the stack trace text of t.
     */
    fun d(t: Throwable): Int {
        return if (config.minimumLogLevel > Log.DEBUG) 0 else print.println(
            Log.DEBUG,
            Log.getStackTraceString(t)
        );
    }

    /**
     * The formatted message comes first, then a newline, then the stack trace.
     */
    fun d(throwable: Throwable, s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.DEBUG) return 0
        var s = toString(s1);
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        s = "$s\n${Log.getStackTraceString(throwable)}"
        return print.println(Log.DEBUG, s)
    }

    /**
     * Same steps as d, at ERROR, which is filtered only when the minimum is set above ERROR.
     */
    fun e(s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.ERROR) return 0
        var s = toString(s1)
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        return print.println(Log.ERROR, s)
    }

    fun e(t: Throwable): Int {
        return if (config.minimumLogLevel > Log.ERROR) 0 else print.println(
            Log.ERROR,
            Log.getStackTraceString(t)
        );
    }

    fun e(throwable: Throwable, s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.ERROR) return 0
        var s = toString(s1);
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        s = "$s\n${Log.getStackTraceString(throwable)}"
        return print.println(Log.ERROR, s)
    }

    /**
     * Same steps as d, at INFO.
     */
    fun i(s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.INFO) return 0
        var s = toString(s1)
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        return print.println(Log.INFO, s)
    }

    fun i(t: Throwable): Int {
        return if (config.minimumLogLevel > Log.INFO) 0 else print.println(
            Log.INFO,
            Log.getStackTraceString(t)
        );
    }

    fun i(throwable: Throwable, s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.INFO) return 0
        var s = toString(s1);
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        s = "$s\n${Log.getStackTraceString(throwable)}"
        return print.println(Log.INFO, s)
    }

    /**
     * Same steps as d, at VERBOSE, the lowest level, so it logs under the default config.
     */
    fun v(s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.VERBOSE) return 0
        var s = toString(s1)
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        return print.println(Log.VERBOSE, s)
    }

    fun v(t: Throwable): Int {
        return if (config.minimumLogLevel > Log.VERBOSE) 0 else print.println(
            Log.VERBOSE,
            Log.getStackTraceString(t)
        );
    }

    fun v(throwable: Throwable, s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.VERBOSE) return 0
        var s = toString(s1);
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        s = "$s\n${Log.getStackTraceString(throwable)}"
        return print.println(Log.VERBOSE, s)
    }

    /**
     * Same steps as d, at WARN.
     */
    fun w(s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.WARN) return 0
        var s = toString(s1)
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        return print.println(Log.WARN, s)
    }

    fun w(t: Throwable): Int {
        return if (config.minimumLogLevel > Log.WARN) 0 else print.println(
            Log.WARN,
            Log.getStackTraceString(t)
        );
    }

    /**
     * Message first, then a newline and the stack trace, at WARN.
     */
    fun w(throwable: Throwable, s1: Any, vararg args: Any): Int {
        if (config.minimumLogLevel > Log.WARN) return 0
        var s = toString(s1)
        if (args.isNotEmpty()) {
            s = String.format(s, *args) // s is already null checked
        }
        s = "$s\n${Log.getStackTraceString(throwable)}"
        return print.println(Log.WARN, s)
    }

    interface Config {

    }

    /**
     * minimumLogLevel is compared with the Log priority constants; setting it to Log.WARN drops v,
     * d and i calls.
     */
    class BaseConfig : Config {
        var minimumLogLevel = Log.VERBOSE

        /** Tag used for all logs  */
        var scope = ""
    }

    class Print {
        /**
         * At DEBUG or lower, the thread name is prefixed, so "Loaded 3 items" on the main thread
         * becomes "main Loaded 3 items".
         */
        private fun processMessage(msg: String): String {
            var msg = msg
            if (Ln.config.minimumLogLevel <= Log.DEBUG) {
                msg = String.format("%s %s", Thread.currentThread().name, msg)
            }
            return msg
        }

        internal fun println(priority: Int, msg: String): Int {
            return Log.println(priority, scope, processMessage(msg))
        }

        companion object {
            @Suppress("NewApi")
            internal val scope: String
                get() {
                    // The fixed depth 5 depends on the exact chain of calls from the level method
                    // through println to this getter, so adding or removing a call in that chain
                    // changes which frame supplies the file and line. With scope App, the tag
                    // looks like App/MainActivity.kt:42.
                    if (Ln.config.minimumLogLevel <= Log.DEBUG) {
                        val trace = Thread.currentThread()
                            .stackTrace[5]
                        return (Ln.config.scope + "/" + trace.fileName + ":"
                                + trace.lineNumber)
                    }
                    // Above DEBUG, the tag is the configured scope alone, with no file or line.
                    return Ln.config.scope
                }
        }
    }
}
