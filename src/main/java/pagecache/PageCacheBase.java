package pagecache;

/**
 * The class app.legacy.DeprecatedPageCache extends; no file names a member of it.
 */
public class PageCacheBase {
}
