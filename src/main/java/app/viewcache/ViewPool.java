/*
 * Maps each handle to the Entry that acquired it and forwards the three interface calls for that
 * handle to the entry's callback, view provider or listener. Entries come from newEntry, take
 * handles from the page cache through acquire, and give them back through release, releaseAll or
 * releaseEntry. Releasing drops the mapping and calls e() on the handle. Unknown handles, or
 * entries whose delegate was never set, yield false, null or nothing.
 */
package app.viewcache;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewPool implements m3.c_2.d_2, m3.c_2.e_2, m3.c_2.b_2 {

    private final m3.c_2 pageCache;
    private final Map<o3.c_2, Entry> reservations = new HashMap<>();
    /**
     * Entry.acquire fills this map and the release methods empty it; for a handle acquired twice,
     * the later entry is the one recorded.
     */
    private final Map<o3.c_2, Entry> entries = new HashMap<>();

    public ViewPool(m3.c_2 pageCache) {
        this.pageCache = pageCache;
    }

    @Override
    public boolean a(o3.c_2 handle) {
        Entry entry = entries.get(handle);
        // Returns false when the handle is unmapped or its entry has no callback.
        return entry != null && entry.callback != null && entry.callback.a(handle);
    }

    @Override
    public View b(o3.c_2 handle) {
        Entry entry = entries.get(handle);
        return entry != null && entry.viewProvider != null ? entry.viewProvider.b(handle) : null;
    }

    @Override
    public View c(o3.c_2 handle) {
        Entry entry = entries.get(handle);
        return entry != null && entry.viewProvider != null ? entry.viewProvider.c(handle) : null;
    }

    public class Entry {

        /**
         * Null until set, so the view lookups return null until then.
         */
        private m3.c_2.b_2 viewProvider;
        private m3.c_2.d_2 listener;
        private m3.c_2.e_2 callback;
        /**
         * Holds the handles this entry acquired and has not yet released; release and releaseAll
         * act only on these.
         */
        private final Set<o3.c_2> pending = new HashSet<>();

        public o3.c_2 acquire(o3.d_2 source) {
            o3.c_2 handle = ViewPool.this.pageCache.a(source);
            pending.add(handle);
            ViewPool.this.entries.put(handle, this);
            return handle;
        }

        public void releaseAll() {
            // Each handle gets e() and is unmapped before the set is cleared.
            for (o3.c_2 h: pending) {
                h.e();
                ViewPool.this.entries.remove(h);
            }
            pending.clear();
        }


        public boolean release(o3.c_2 handle) {
            // Only a handle this entry holds is released. For any other handle this returns false
            // and leaves entries untouched.
            boolean reserved = pending.remove(handle);
            if (reserved) {
                ViewPool.this.entries.remove(handle);
                handle.e();
            }
            return reserved;
        }

        public void setListener(m3.c_2.d_2 listener) {
            this.listener = listener;
        }

        public void setCallback(m3.c_2.e_2 callback) {
            this.callback = callback;
        }

        public void setViewProvider(m3.c_2.b_2 viewProvider) {
            this.viewProvider = viewProvider;
        }
    }

    public Entry newEntry() {
        return new Entry();
    }

    public boolean releaseEntry(o3.c_2 handle) {
        // Finds the owning entry first, so callers need only the handle; returns false for an
        // unknown handle.
        Entry entry = entries.get(handle);
        return entry != null && entry.release(handle);
    }

    @Override
    public void i3(o3.c_2 handle) {
        Entry entry = entries.get(handle);
        // Does nothing when the handle is unmapped or its entry has no listener.
        if (entry != null && entry.listener != null) {
            entry.listener.i3(handle);
        }
    }
}
