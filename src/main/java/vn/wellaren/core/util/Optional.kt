package vn.wellaren.core.util

/**
 * Holds a value that may be null, so a stream can emit "no value" (RxJava 2 does not allow null
 * items).
 */
data class Optional<T>(val value: T?)
