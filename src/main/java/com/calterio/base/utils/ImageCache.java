/*
 * Caches bitmaps in memory and image bytes on disk, keyed by the MD5 of a caller's key (usually a
 * URL), with ".png" appended for PNG files. getInstance builds one shared instance lazily from the
 * static path. Building it creates the folder and counts its files, and disk caching stays off if
 * the folder cannot be made. Memory entries sit behind soft references, so the collector may drop
 * them and getBitmap then returns null. Each keyed disk write recounts the folder; past 2000
 * entries it starts a background thread that deletes a third of the listing.
 */
package com.calterio.base.utils;

import android.graphics.Bitmap;

import com.calterio.base.constants.PathConstants;
import com.calterio.log.MfwLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

    public static final int MAX_PIC_WIDTH = 1280;
    private static final String TAG = "WebImageCache";
    private static ImageCache mInstance;
    /**
     * Read only when getInstance first builds the instance, so setCachePath must run before that.
     * The default ends with "/" because getFilePath appends the hashed key straight onto the
     * folder path.
     */
    private static String _CACHE_PATH = PathConstants.CACHE_ROOT_PATH + ".Imagecache/";
    /**
     * Trimming threshold: a keyed disk write that leaves more than this many entries in the folder
     * starts deleteOldFile.
     */
    private static final int DISK_FILE_COUNT_MAX = 2000;

    /**
     * Values are soft references, so a bitmap may vanish from here under memory pressure without
     * any remove call.
     */
    private ConcurrentHashMap<String, SoftReference<CachedBitmap>> mMemoryCache = new ConcurrentHashMap<String, SoftReference<CachedBitmap>>();

    private String mDiskCachePath = null;
    /**
     * False when the folder is still missing after mkdirs; keyed disk writes then skip writing.
     */
    private boolean mDiskCacheEnabled = false;

    /**
     * Count of the folder's entries, refreshed after each keyed disk write and compared against
     * DISK_FILE_COUNT_MAX.
     */
    private int mDiskFileCount = 0;

    private ImageCache(String diskCachePath) {
        mDiskCachePath = diskCachePath;
        File file = new File(mDiskCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Enables disk caching only if the folder now exists, whether it was already there or
        // mkdirs just made it.
        mDiskCacheEnabled = file.exists();
        if (mDiskCacheEnabled) {
            try {
                // list() can return null, for example if the path is a file; the
                // NullPointerException lands in the catch and the count becomes 0.
                mDiskFileCount = file.list().length;
            } catch (Exception e) {
                mDiskFileCount = 0;
            }
        }
    }

    /**
     * Has no effect on an instance already built; call it before the first getInstance.
     */
    public static void setCachePath(String path) {
        _CACHE_PATH = path;
    }

    public static String getCachePath() {
        return _CACHE_PATH;
    }

    public static ImageCache getInstance() {
        if (mInstance == null)
            mInstance = new ImageCache(_CACHE_PATH);
        return mInstance;
    }

    /**
     * Pairs a bitmap with the time it was last stored or read; clearMemoryCache uses that time to
     * spare bitmaps touched in the last two seconds.
     */
    private class CachedBitmap {
        Bitmap mBitmap;
        long mRecentUsedStamp;

        public CachedBitmap(Bitmap mBitmap) {
            super();
            this.mBitmap = mBitmap;
            mRecentUsedStamp = System.currentTimeMillis();
        }
    }

    /**
     * Recycles and removes each cached bitmap idle for more than 2000 ms: one read 2500 ms ago
     * goes, while one read 1500 ms ago stays. Entries whose soft reference was already cleared, or
     * whose bitmap is already recycled, stay in the map. Removing while iterating is allowed
     * because ConcurrentHashMap iterators never throw ConcurrentModificationException.
     */
    public void clearMemoryCache() {
        if (mMemoryCache != null) {
            for (Map.Entry<String, SoftReference<CachedBitmap>> entry : mMemoryCache.entrySet()) {
                String key = entry.getKey();
                SoftReference<CachedBitmap> refer = entry.getValue();
                if (refer != null && refer.get() != null) {
                    CachedBitmap cb = refer.get();
                    if (cb != null) {
                        long diff = System.currentTimeMillis() - cb.mRecentUsedStamp;
                        if (diff > 2000) {
                            Bitmap bitmap = cb.mBitmap;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                MfwLog.w(TAG, "+ + + + + + + recycle memory cache bitmap = %s", bitmap);
                                bitmap.recycle();
                                mMemoryCache.remove(key);
                            }
                        }
                    }
                }
            }
            MfwLog.w(TAG, "+++++++++ finished clear memory cache ++++++++");
        }
        System.gc();
    }

    /**
     * Stores under the hashed key, so getBitmap and remove must get the same raw key; a second put
     * for that key replaces the entry.
     */
    public synchronized void putToMemory(String key, Bitmap bitmap) {
        CachedBitmap cb = new CachedBitmap(bitmap);
        mMemoryCache.put(getCacheKey(key), new SoftReference<CachedBitmap>(cb));
    }

    public synchronized void putToDisk(String key, byte[] data) {
        putToDisk(key, data, false);
    }

    @SuppressWarnings("deprecation")
	public synchronized void putToDisk(String key, byte[] data, boolean toPNG) {
        if (mDiskCacheEnabled) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(getFile(key, toPNG)), 2048);
                bos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        updateModTime(key);
        File fileCache = new File(mDiskCachePath);
        if (fileCache.exists()) {
            mDiskFileCount = fileCache.list().length;
            if (mDiskFileCount > DISK_FILE_COUNT_MAX) {
                deleteOldFile();
            }
        }
    }

    public synchronized String putToDisk(String folder, String key, byte[] data) {
        return putToDisk(folder, key, data, false);
    }

    /**
     * Writes into any given folder, creating it first. Returns the file's path when the folder
     * exists, or null when it could not be created. These folder writes neither update
     * mDiskFileCount nor trigger trimming.
     */
    public synchronized String putToDisk(String folder, String key, byte[] data, boolean isPNG) {
        File cFile = new File(folder);
        if (!cFile.exists())
            cFile.mkdirs();

        if (cFile.exists()) {
            cFile = getFile(folder, key, isPNG);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(cFile), 2048);
                bos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
            return cFile.toString();
        }
        updateModTime(folder, key);
        return null;
    }

    /**
     * Compresses the bitmap as JPEG at quality 80 into the key's non-PNG file. Returns false for a
     * null bitmap, when disk caching is off, or when opening or compressing throws.
     */
    public synchronized boolean putToDisk(String key, Bitmap bitmap) {
        if (bitmap == null)
            return false;

        boolean written = false;
        if (mDiskCacheEnabled) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(getFile(key));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                // A successful write still goes through the modification-time and file-count
                // steps below.
                written = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        updateModTime(key);
        File fileCache = new File(mDiskCachePath);
        if (fileCache.exists()) {
            mDiskFileCount = fileCache.list().length;
            if (mDiskFileCount > DISK_FILE_COUNT_MAX) {
                deleteOldFile();
            }
        }
        return written;
    }

    /**
     * Drops both the memory entry and the key's non-PNG disk file; a ".png" file written with
     * toPNG stays.
     */
    public synchronized void remove(String key) {
        if (key == null)
            return;

        mMemoryCache.remove(getCacheKey(key));
        File f = getFile(key);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * Empties the memory map without recycling its bitmaps, then deletes each plain file in the
     * cache folder; subfolders and their contents stay.
     */
    public synchronized void clear() {
        mMemoryCache.clear();
        File f = new File(mDiskCachePath);
        if (f.exists() && f.isDirectory()) {
            for (File cf : f.listFiles()) {
                if (cf.exists() && cf.isFile()) {
                    MfwLog.w(TAG, "& & & & clear file>> %s", cf);
                    cf.delete();
                }
            }
        }
    }

    /**
     * Deletes only plain files directly inside folder and, unlike clear(), leaves the memory cache
     * alone.
     */
    public synchronized void clear(String folder) {
        File f = new File(folder);
        if (f.exists() && f.isDirectory()) {
            for (File cf : f.listFiles()) {
                if (cf.exists() && cf.isFile()) {
                    MfwLog.w(TAG, "& & & & clear file>> %s", cf);
                    cf.delete();
                }
            }
        }
    }

    /**
     * Reads memory only, never the disk file. On a hit it refreshes the entry's idle time and the
     * matching disk file's modification time.
     */
    public synchronized Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        if (key == null)
            return null;

        SoftReference<CachedBitmap> ref = mMemoryCache.get(getCacheKey(key));
        // Read once: the collector may clear the reference between two get calls.
        CachedBitmap cb = ref == null ? null : ref.get();
        if (cb != null) {
            bitmap = cb.mBitmap;
            cb.mRecentUsedStamp = System.currentTimeMillis();
            updateModTime(key);
        }
        return bitmap;
    }

    public File getFile(String key) {
        return getFile(key, false);
    }

    /**
     * 根据key读取File,isPNG为true的时候，md5以后.png 后缀
     */
    public File getFile(String key, boolean isPNG) {
        return new File(mDiskCachePath, getCacheKey(key, isPNG));
    }

    /**
     * 根据文件夹路径folder和key读取File
     */
    public File getFile(String folder, String key) {
        return getFile(folder, key, false);
    }

    public File getFile(String folder, String key, boolean isPNG) {
        return new File(folder, getCacheKey(key, isPNG));
    }

    public String getCachePath(String folder, String key) {
        return getFile(folder, key).toString();
    }

    /**
     * 获取cache的路径
     */
    public String getFilePath(String key) {
        // Plain concatenation, so it relies on mDiskCachePath ending with a separator, as the
        // default does; getFile joins with File's own separator instead.
        return mDiskCachePath + getCacheKey(key);
    }

    private String getCacheKey(String key) {
        return getCacheKey(key, false);
    }

    /**
     * @param isPNG
     *            true、如果为PNG,则使用url的md5拼接.png
     *            false、否则直接返回md5
     */
    private String getCacheKey(String url, boolean isPNG) {
        String ret = null;
        // A null key yields null, and the getFile overloads then throw NullPointerException, since
        // File rejects a null child name; remove and getBitmap return early on null.
        if (url == null)
            return null;

        if (isPNG) {
            ret = StringUtils.md5(url) + ".png";
        } else {
            ret = StringUtils.md5(url);
        }
        return ret;
    }

    private void updateModTime(String key) {
        // On a file that does not exist, setLastModified changes nothing and just returns false.
        getFile(key).setLastModified(System.currentTimeMillis());
    }

    private void updateModTime(String folder, String key) {
        getFile(folder, key).setLastModified(System.currentTimeMillis());
    }

    private void deleteOldFile() {
        new Thread(new Runnable() {
            @SuppressWarnings("static-access")
			@Override
            public void run() {
                File fileCache = new File(mDiskCachePath);
                File[] files = fileCache.listFiles();
                // drop the first third of the listed files
                int deleteCount = files.length / 3;
                for (int i = 0; i < deleteCount; i++) {
                    files[i].delete();
                    if (MfwLog.ALLOW_DEBUG) {
                        MfwLog.d("ImageCache", "delete Old file  = " + files[i].getName());
                    }
                }
            }
        }).start();
    }

}
