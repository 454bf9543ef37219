package dalrera.account.callback

/**
 * The splash cache kept by CoreServices; the app reaches it through getSplashRepository() and
 * calls nothing on it directly.
 */
interface CacheMaintenance
