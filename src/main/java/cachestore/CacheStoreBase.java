package cachestore;

/**
 * The class app.legacy.DeprecatedCacheStore extends; no file names a member of it.
 */
public class CacheStoreBase {
}
