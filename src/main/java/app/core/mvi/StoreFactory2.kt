package app.core.mvi

/**
 * The store factory, also reachable as Store.factory.
 */
object StoreFactory2 : Store.StoreFactory()
