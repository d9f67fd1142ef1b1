/*
 * Deprecated subclass of CacheStoreBase that declares no members of its own.
 */
package app.legacy;

import cachestore.CacheStoreBase;

@Deprecated
public class DeprecatedCacheStore extends CacheStoreBase {
}
