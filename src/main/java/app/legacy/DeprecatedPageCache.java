/*
 * Deprecated subclass of PageCacheBase that declares no members of its own.
 */
package app.legacy;

import pagecache.PageCacheBase;

@Deprecated
public class DeprecatedPageCache extends PageCacheBase {
}
