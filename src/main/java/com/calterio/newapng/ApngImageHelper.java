package com.calterio.newapng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.calterio.base.constants.PathConstants;
import com.calterio.base.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ApngImageHelper {

    private static final String PATH_APNG_CHILD = ".apng/";
    /**
     * Built by plain string concatenation, whereas the path methods below join the same two parts
     * with new File(parent, child).
     */
    final static String PATH_APNG = PathConstants.CACHE_TRAVELGUIDE_PATH + PATH_APNG_CHILD;
    final static int INFINITE_LOOP = -1;
    /**
     * The decode loop runs while its counter is at most this value, so a frame gets up to four
     * attempts.
     */
    private static final int DECODE_MEMORY_RETRY_COUNT = 3;


    /**
     * Returns the prepared APNG drawable when the URI resolves to an APNG file, else a
     * BitmapDrawable of staticBitmap, else null. On the main thread a network fetch fails with
     * NetworkOnMainThreadException, which processApngFile catches, so the static bitmap is used.
     */
    public static Drawable bitmapToDrawable(String uri, ImageView targetView, Bitmap staticBitmap) {
        ApngDrawable apngDrawable = ApngImageHelper.translateToApng(uri, targetView.getScaleType(), staticBitmap);
        if (apngDrawable != null) {
            apngDrawable.decodePrepare();
            return apngDrawable;
        }
        if (staticBitmap != null) {
            return new BitmapDrawable(ApngLoader.getAppContext().getResources(), staticBitmap);
        }

        return null;
    }


    /**
     * Yields null when the cache file could not be produced or its content is not an APNG; the
     * file's bytes decide, not the URI.
     */
    public static ApngDrawable translateToApng(String uri, ImageView.ScaleType scaleType, Bitmap staticBitmap) {

        File apngFile = processApngFile(uri);
        boolean ret = apngFile != null && apngFile.exists();
        if (ret) {
            ret = ApngDrawable.isApng(apngFile);
        }
        ApngDrawable apngDrawable = null;
        if (ret) {
            apngDrawable = new ApngDrawable(staticBitmap, Uri.fromFile(apngFile), scaleType);
        }
        return apngDrawable;
    }

    private static File processApngFile(String imageUri) {
        if (Scheme.ofUri(imageUri) == Scheme.NETWORK) {
            // After cropping, the URI no longer matches any scheme, so it takes the URL branch
            // below.
            imageUri = Scheme.NETWORK.crop(imageUri);
        }
        File file = new File(getFileCachePath(ApngLoader.getAppContext(), imageUri));
        if (!file.exists()) {
            if (Scheme.ofUri(imageUri) == Scheme.ASSETS) {
                try {
                    copyInputStreamToFile(getStreamFromAssets(ApngLoader.getAppContext(), imageUri), file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    copyInputStreamToFile(new URL(imageUri).openStream(), file);
                } catch (IOException | NetworkOnMainThreadException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Both streams are closed only on success; after an IOException the partial output file is
     * deleted, so it is not seen as cached later.
     */
    private static boolean copyInputStreamToFile(InputStream inputStream, File output) {
        // Copies in 1 KB chunks until read returns 0 or -1; append is false, so an existing file
        // is truncated.
        try {
            FileOutputStream fo = new FileOutputStream(output, false);
            int readedbyte;
            byte[] buf = new byte[1024];
            while ((readedbyte = inputStream.read(buf)) > 0) {
                fo.write(buf, 0, readedbyte);
            }
            fo.close();
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            output.delete();
            return false;
        }
    }


    private static InputStream getStreamFromAssets(Context context, String uri) throws IOException {
        String filePath = Scheme.ASSETS.crop(uri);
        return context.getAssets().open(filePath);
    }


    /**
     * Never creates a folder: returns the external APNG folder only if it exists and is readable
     * and writable, else the .apng folder under the app cache dir if it already exists, else null.
     */
    public static String getImageCachePath(Context context) {
        String cachePath;
        File externalCacheDir = new File(PathConstants.CACHE_TRAVELGUIDE_PATH, PATH_APNG_CHILD);
        if (externalCacheDir.exists() && externalCacheDir.canRead() && externalCacheDir.canWrite()) {
            cachePath = externalCacheDir.getAbsolutePath();
        } else {
            File cacheDir = context.getCacheDir();
            cachePath = null;
            if (cacheDir != null) {
                File file = new File(cacheDir, PATH_APNG_CHILD);
                if (file.exists()) {
                    cachePath = file.getAbsolutePath();
                }
            }
        }
        return cachePath;
    }

    /**
     * Creates the external .apng folder when missing; if that fails it falls back to a .apng
     * folder under the app files dir, not the cache dir used by getImageCachePath, and returns
     * null when neither can be made. The file name is the MD5 of imageUri with no extension.
     */
    public static String getFileCachePath(Context context, String imageUri) {
        String filePath;
        File folder = new File(PathConstants.CACHE_TRAVELGUIDE_PATH, PATH_APNG_CHILD);
        if (!folder.exists() && !folder.mkdirs()) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                File file = new File(filesDir, PATH_APNG_CHILD);
                if (file.exists() || file.mkdirs()) {
                    filePath = new File(file, StringUtils.md5(imageUri)).getAbsolutePath();
                    return filePath;
                }
            }
            filePath = null;
        } else {
            filePath = new File(folder, StringUtils.md5(imageUri)).getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Same lookup as getFileCachePath but appends .png, so network and APNG entries for one URI
     * map to different files.
     */
    public static String getNetworkFileCachePath(Context context, String imageUri) {
        String filePath;
        File folder = new File(PathConstants.CACHE_TRAVELGUIDE_PATH, PATH_APNG_CHILD);
        if (!folder.exists() && !folder.mkdirs()) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                File file = new File(filesDir, PATH_APNG_CHILD);
                if (file.exists() || file.mkdirs()) {
                    filePath = new File(file, StringUtils.md5(imageUri) + ".png").getAbsolutePath();
                    return filePath;
                }
            }
            filePath = null;
        } else {
            filePath = new File(folder, StringUtils.md5(imageUri) + ".png").getAbsolutePath();
        }
        return filePath;
    }

    /**
     * 通过本地文件判断网络图片是否已缓存
     */
    public static boolean isNetworkFileCacheExist(String imageUri) {
        // Looks only in PATH_APNG, not in the files-dir fallback of getNetworkFileCachePath, so an
        // entry stored there reports false.
        if (TextUtils.isEmpty(imageUri)) {
            return false;
        }
        String filePath;
        boolean ret = false;

        filePath = StringUtils.md5(imageUri) + ".png";
        File file = new File(PATH_APNG, filePath);
        if (file.exists() && file.canRead()) {
            ret = true;
        }
        return ret;
    }

    /**
     * With overWrite false an existing target counts as success without being compared; with true
     * it is deleted first. Returns false when the source is missing or unreadable, or on any
     * exception.
     */
    static boolean copyFile(String oldPath, String newPath, boolean overWrite) {
        File newFile = new File(newPath);
        if (newFile.exists()) {
            if (!overWrite) {
                return true;
            } else {
                newFile.delete();
            }
        }
        try {
            int byteread = 0; // 读取的字节数
            InputStream in = null;
            OutputStream out = null;

            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                return false;
            } else if (!oldFile.canRead()) {
                return false;
            }

            in = new FileInputStream(oldPath);
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];

            while ((byteread = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteread);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each prefix is the constant's name plus ://, so UNKNOWN's prefix is just ://.
     */
    public static enum Scheme {
        FILE("file"), ASSETS("assets"), NETWORK("network"), DRAWABLE("drawable"), UNKNOWN("");
        private String scheme;
        private String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            this.uriPrefix = scheme + "://";
        }

        /**
         * Maps an ordinal back to its constant, e.g. 2 gives NETWORK; an out-of-range id such as 9
         * falls back to ASSETS rather than UNKNOWN.
         */
        public static Scheme getSchemeType(int id) {
            Scheme[] values = Scheme.values();
            for (Scheme scheme : values) {
                if (id == scheme.ordinal())
                    return scheme;
            }
            return Scheme.ASSETS;
        }

        /**
         * Prefixes are tested in declaration order and the first match wins; null or an unmatched
         * URI gives UNKNOWN.
         */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.startsWith(uriPrefix);
        }

        public String wrap(String path) {
            return uriPrefix + path;
        }

        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
            }
            return uri.substring(uriPrefix.length());
        }
    }

    public static Bitmap decodeFileToDrawable(String uriOrPath, Bitmap nextBitmap) {
        String path = Scheme.FILE.crop(uriOrPath);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        if (ApngLoader.isDebugEnable) {
            Log.e("ApngDrawable", "current frame size:" + options.outWidth + "-" + options.outHeight);
        }
        // Reuse is considered only for a live, mutable bitmap, as BitmapFactory requires for
        // inBitmap.
        if (nextBitmap != null && !nextBitmap.isRecycled() && nextBitmap.isMutable()) {
            if (!options.inPurgeable) {
                options.inMutable = true;
            }

            // 如果复用图片大小小于当前解码图片大小，则不复用
            int width = options.outWidth;
            int height = options.outHeight;
            final int bytesPerPixel = 4;
            // ARGB_8888 size, e.g. a 100x200 frame needs 80000 bytes; a smaller allocation cannot
            // hold it.
            final int byteCount = width * height * bytesPerPixel;
            if (nextBitmap.getAllocationByteCount() < byteCount) {
                options.inBitmap = null;
            } else {
                if (nextBitmap.getWidth() != options.outWidth || nextBitmap.getHeight() != options.outHeight) {
                    // reconfigure changes dimensions within the existing allocation, which the
                    // size check above has shown to be large enough.
                    nextBitmap.reconfigure(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                }
                // Cleared so pixels of the previous frame do not show through transparent areas of
                // the new one.
                nextBitmap.eraseColor(Color.TRANSPARENT);
                options.inBitmap = nextBitmap;
            }
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap tempBitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            int count = 0;
            while (count <= DECODE_MEMORY_RETRY_COUNT) {
                try {
                    count++;
                    tempBitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
                    break;
                } catch (OutOfMemoryError e) {
                    Log.e("ApngDrawable", "OutOfMemoryError, try to decrease inSampleSize");
                    // Each OutOfMemoryError doubles the sample size, giving 1, 2, 4 and 8 over the
                    // four attempts.
                    options.inSampleSize *= 2;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // With inBitmap set this is taken as a reuse failure and retried with a fresh
                    // bitmap; without it the loop ends and null is returned.
                    if (options.inBitmap != null) {
                        // 复用失败时不再复用，重试解码
                        options.inBitmap = null;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempBitmap;
    }
}
