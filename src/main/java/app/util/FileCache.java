/*
 * Keeps byte arrays as files in the app's external cache directory, one file per key, and holds
 * the directory's total near a 50 MB ceiling. saveFile measures the directory with getCacheSize
 * and calls trimCache to free enough bytes before it writes the new file. hasFile and loadFile
 * only look up the file named by the key.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

    private static final String TAG = "k";

    private final Context context;
    private final File cacheDir;

    //50MB
    private static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;

    public FileCache(Context context) {
        this.context = context;
        cacheDir = context.getExternalCacheDir();
    }

    /**
     * Sums the lengths of top-level regular files only; subdirectories are skipped and not
     * searched.
     */
    private long getCacheSize() {
        long size = 0;
        File[] files = cacheDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Trims the cache directory by the total bytes specified
     */
    private void trimCache(long sizeToTrim) {
        // Files go in the order listFiles returns them, and each length counts toward the total
        // whether or not delete succeeds; the loop ends once the running total reaches sizeToTrim.
        long hasTrimmedSoFar = 0;
        File[] files = cacheDir.listFiles();
        for (File file : files) {
            long length = file.length();
            hasTrimmedSoFar += length;
            boolean success = file.delete();
            AppLog.logEvent(TAG, "File cache file deleted : " + success);
            if (hasTrimmedSoFar >= sizeToTrim) {
                break;
            }
        }
    }

    /**
     * Saves a raw byte array to a file, using the key as the filename
     */
    public void saveFile(byte[] data, String key) throws IOException {
        long currentCacheSize = getCacheSize();
        long newCacheSizeWithFileToAdd = currentCacheSize + data.length;
        // Example: a 49 MB cache plus 2 MB of data makes 51 MB, over the limit, so 1 MB (1,048,576
        // bytes) is trimmed before writing.
        if (newCacheSizeWithFileToAdd > MAX_CACHE_SIZE) {
            long bytesToTrim = newCacheSizeWithFileToAdd - MAX_CACHE_SIZE;
            trimCache(bytesToTrim);
        }
        // A file already saved under the same key is overwritten.
        File cacheFile = new File(cacheDir, key);
        FileOutputStream fos = new FileOutputStream(cacheFile);
        try {
            fos.write(data);
        } finally {
            fos.flush();
            fos.close();
        }
    }


    /**
     * Returns true is we have the file in our cache
     */
    public boolean hasFile(String key) {
        File cacheFile = new File(cacheDir, key);
        return cacheFile.exists();
    }


    /**
     * Loads a file from the cache (or null if the file is not found)
     */
    public byte[] loadFile(String key) throws IOException {
        File cacheFile = new File(cacheDir, key);
        if (!cacheFile.exists()) return null;

        byte[] data = new byte[(int) cacheFile.length()];
        FileInputStream fis = new FileInputStream(cacheFile);
        try {
            fis.read(data);
        } finally {
            fis.close();
        }

        return data;
    }

}
