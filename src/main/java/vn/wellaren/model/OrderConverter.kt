/*
 * Converts a value of any type into an Order.
 */
package vn.wellaren.model

interface OrderConverter {
    fun <T> convert(data: T): Order
}
