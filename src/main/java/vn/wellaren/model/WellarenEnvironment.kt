package vn.wellaren.model

/**
 * Any value other than PRODUCTION counts as dev mode in WellarenMerchant.
 */
enum class WellarenEnvironment {
    PRODUCTION,
    DEVELOPMENT
}
