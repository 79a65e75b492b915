/*
 * Stores event strings as newline-ended lines in numbered files named prefix plus index in one
 * folder, and reads them back lowest index first. All file work goes through one single-thread
 * executor, so writes keep their order and reads follow the folder scan queued by initPath.
 * cacheFileArray maps each index to its path, sorted by key. startIndex is the file being written;
 * it moves on after a set count of writes or when a write would pass SIZE_LIMIT. initPath must run
 * before write or readAll, because it creates the pool and the index.
 */
package com.velmetia.video.event;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class VelmeTiaDataCache {


    interface CacheRunnable {
        void run(String readCache, int index);
    }

    //缓存文件大小限制
    private static final int SIZE_LIMIT = 1024 * 10;
    //堆积写入几次后新建文件
    private static final int COUNT_LIMIT = 3;
    //list循环读取次数
    private static final int READ_LIMIT = 10;

    //缓存文件所在目录
    private static String cacheDir;

    /**
     * Set by initPath; VelmeTiaEventSDK passes 1024 * 1024.
     */
    private static long cacheSize;

    private static VelmeTiaDataCache mInstance;

    private VelmeTiaDataCache() {
    }

    //文件前缀
    private static String cachePrefix;

    //单线程池用来读取和写入缓存
    private static ExecutorService pool;

    //缓存中当前写入标识，用于定位文件
    private static int startIndex;

    //写入次数，COUNT_LIMIT次写入后新建文件
    private static int writeCount;

    //应用启动时将本地缓存的所有文件放入，读取的时候遍历，读取一次删除一次
    private static SparseArray<String> cacheFileArray;

    /**
     * Lazy singleton without locking; all state is static, so any instance sees the same data.
     */
    static VelmeTiaDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new VelmeTiaDataCache();
        }
        return mInstance;
    }

    //外部初始化，初始化后才能使用
    static void initPath(String path, String prefix, long size) {
        cacheDir = path;
        cachePrefix = prefix;
        cacheSize = size;
        //将本地缓存文件保存进列表，用于之后的读取
        if (cacheFileArray == null) {
            cacheFileArray = new SparseArray<>();
        }
        checkExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    for (String name : file.list()) {
                        if (name.startsWith(cachePrefix)) {
                            // The name minus the prefix is the index: with prefix resend_cache,
                            // file resend_cache7 gets key 7, and a file named just the prefix gets
                            // key 0. A rest that is not a number throws NumberFormatException,
                            // which ends the scan before startIndex is set.
                            String replace = name.replace(cachePrefix, "");
                            int index = 0;
                            if (!TextUtils.isEmpty(replace)) {
                                index = Integer.parseInt(replace);
                            }
                            // The path is cacheDir + name, so cacheDir must end with a separator,
                            // as the path from VelmeTiaEventSDK does.
                            cacheFileArray.append(index, (cacheDir + name));
                        }
                    }
                    //当前序号为当前最大序号
                    startIndex = getMaxIndex() + 1;
                } catch (Exception exception) {
                }
            }
        });
    }

    private static int getMaxIndex() {
        int maxIndex = 0;
        int arraySize = getArraySize();
        if (arraySize > 0) {
            // SparseArray keeps keys in ascending order, so the last key is the largest: keys 3
            // and 5 give 5, and initPath then starts writing at 6, never appending to an old file.
            maxIndex = cacheFileArray.keyAt(arraySize - 1);
        }
        return maxIndex;
    }

    private static int getArraySize() {
        return cacheFileArray != null ? cacheFileArray.size() : 0;
    }

    private static void checkExecutor() {
        if (pool == null || pool.isShutdown()) {
            // Only initPath calls this, and write and readAll use pool directly, so initPath must
            // have run first.
            pool = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * synchronized only covers the hand-off; the write itself runs later on the pool thread, in
     * the order submitted.
     */
    synchronized void write(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        //注意，写入缓存文件时顺序不能错乱
        pool.execute(new WriteHandler(event));
    }

    /**
     * 检查数据并且读取
     */
    void readAll(CacheRunnable run) {

        // An empty folder path means initPath never ran, so nothing is queued and run is never
        // called.
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }

        //注意，读取缓存文件内容时候有先后之分
        pool.submit(new ReadHandler(run));
    }

    /**
     * 清空所有数据
     */
    synchronized void clearAll() {
        // Runs on the caller's thread rather than the pool, deletes every file in the folder
        // whether prefixed or not, and nulls the map, so readers see size zero until initPath runs
        // again.
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        //清空列表
        cacheFileArray.clear();
        cacheFileArray = null;
        writeCount = 0;
        File cacheFile = new File(cacheDir);
        if (cacheFile.exists() && cacheFile.isDirectory()) {
            File[] files = cacheFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    //删除对应的文件
                    file.delete();
                }
            }
        }
    }

    /**
     * 循环过程中去删除
     */
    synchronized void clearCache(int i) {
        // Only the file is deleted; the map entry stays until ReadHandler removes it after the
        // callback returns.
        String path = cacheFileArray != null ? cacheFileArray.get(i) : null;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File cacheFile = new File(path);
        if (cacheFile.exists()) {
            //删除缓存文件
            cacheFile.delete();
        }
    }

    /**
     * 查看是否有缓存
     */
    boolean hasCache() {
        // Any entry in the folder counts, prefixed or not.
        if (TextUtils.isEmpty(cacheDir)) {
            return false;
        }
        boolean has = false;
        File cacheFile = new File(cacheDir);
        String[] list = cacheFile.exists() ? cacheFile.list() : null;
        if ((list != null ? list.length : 0) > 0) {
            //里面有缓存
            has = true;
        }
        return has;
    }

    private static class ReadHandler implements Runnable {

        private CacheRunnable runnable;

        ReadHandler(CacheRunnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            int i = 0;
            // At most READ_LIMIT (10) files per readAll; the rest wait for a later call.
            while (getArraySize() > 0 && i < READ_LIMIT) {
                i++;
                // Position 0 holds the smallest key, so files are handed over oldest index first.
                int key = cacheFileArray.keyAt(0);
                // A missing, empty or oversized file gives null, and the callback still runs with
                // it; key is the index the callback passes to clearCache.
                String file = readCache(cacheFileArray.get(key), key);
                if (runnable != null) {
                    runnable.run(file, key);
                }
                cacheFileArray.removeAt(0);
                // Recomputed after each removal: once the last file is read, getMaxIndex gives 0
                // and startIndex falls back to 1.
                startIndex = getMaxIndex() + 1;
            }
        }

        private String readCache(String cacheName, int key) {
            if (TextUtils.isEmpty(cacheName)) {
                return null;
            }
            File cacheFile = new File(cacheName);
            if (cacheFile.exists() && cacheFile.length() != 0) {
                // Above cacheSize (1 MB from VelmeTiaEventSDK) the file is deleted and treated as
                // empty.
                if (cacheFile.length() > cacheSize) {
                    //清除该缓存
                    VelmeTiaDataCache.getInstance().clearCache(key);
                    return null;
                }
                // The file length is at most cacheSize here, so the int cast keeps the full
                // length.
                byte[] buffer = new byte[(int) cacheFile.length()];
                FileInputStream in = null;
                try {
                    in = new FileInputStream(cacheFile);
                    //缓存文件每行为一个json数组
                    in.read(buffer);
                    return new String(buffer, StandardCharsets.UTF_8);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    closeQuietly(in);
                }
            }
            return null;
        }
    }

    private static class WriteHandler implements Runnable {

        private String cache;

        WriteHandler(String cache) {
            this.cache = cache;
        }

        @Override
        public void run() {
            // With COUNT_LIMIT 3, writes one to three only count up, and the fourth moves to index
            // + 1 and resets to 0, so the first file takes three lines and each later one four,
            // unless the size rule moves on sooner.
            if (writeCount < COUNT_LIMIT) {
                writeCount += 1;
            } else {
                startIndex += 1;
                writeCount = 0;
            }

            FileOutputStream out = null;
            try {
                File file = generateCacheFile();
                byte[] bytes = (cache + "\n").getBytes("UTF-8");
                //如果此次写入后长度大于限制，则换一个新文件写入
                long cacheTotalLength = file != null ? file.length() : 0;
                long willWriteLength = cacheTotalLength + bytes.length;
                // A file that is still empty always takes the line, even one over SIZE_LIMIT. For
                // example, a 9,000-byte file plus a 2,000-byte line would exceed 10,240 bytes, so
                // the line starts file startIndex + 1.
                if (cacheTotalLength > 0 && willWriteLength > SIZE_LIMIT) {
                    startIndex += 1;
                    writeCount = 0;
                    file = generateCacheFile();
                }
                // Appending an existing key replaces its value, so repeated writes keep one entry
                // per index, and readers on this same thread see the new file.
                cacheFileArray.append(startIndex, getCachePath());
                // Append mode makes each event one more line in the file.
                out = new FileOutputStream(file, true);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(out);
            }
        }

        private String getCachePath() {
            // With cacheDir ending in a separator, index 4 gives the folder path plus
            // resend_cache4, the same name initPath parses back.
            return cacheDir + cachePrefix + startIndex;
        }

        private File generateCacheFile() {
            String cachePath = getCachePath();
            if (TextUtils.isEmpty(cachePath)) {
                return null;
            }
            File cacheFile = new File(cachePath);
            File parentFile = cacheFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            return cacheFile;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
