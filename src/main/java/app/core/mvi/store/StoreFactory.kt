package app.core.mvi.store

import app.core.mvi.Store

/**
 * The store factory, also reachable as Store.factory.
 */
object StoreFactory : Store.StoreFactory()
