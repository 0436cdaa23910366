// Stand-in for the xUtils image loader's cache: bitmaps in memory, the downloaded bytes on disk.
package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.dalrozo.vj.outside.android.xutils.BitmapUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapCache {

    /**
     * Nothing here trims this folder, so files stay until they are deleted; xUtils keeps its disk
     * cache within a configured size.
     */
    private final File dir;
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    BitmapCache(File dir) {
        this.dir = dir;
    }

    // 内存缓存
    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        return memory.get(key(uri, config));
    }

    // 磁盘缓存文件
    public File getBitmapFileFromDiskCache(String uri) {
        File file = file(uri);
        return file.exists() ? file : null;
    }

    // 从磁盘文件解码
    public Bitmap getBitmapFromDiskCache(String uri, BitmapDisplayConfig config) {
        File file = getBitmapFileFromDiskCache(uri);
        if (file == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        BitmapSize max = config.getBitmapMaxSize();
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / max.getWidth(), options.outHeight / max.getHeight()));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config.getBitmapConfig();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap != null) memory.put(key(uri, config), bitmap);
        return bitmap;
    }

    // 下载到磁盘, 再解码
    public Bitmap downloadBitmap(String uri, BitmapDisplayConfig config, BitmapUtils.BitmapLoadTask<?> task) {
        File tmp = null;
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                if (conn.getResponseCode() / 100 != 2) return null;
                long total = conn.getContentLength(), current = 0;
                dir.mkdirs();
                tmp = File.createTempFile("load", ".tmp", dir);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        task.updateProgress(total, current += n);
                    }
                }
            } finally {
                conn.disconnect();
            }
            tmp.renameTo(file(uri));
        } catch (IOException e) {
            if (tmp != null) tmp.delete();
            return null;
        }
        return getBitmapFromDiskCache(uri, config);
    }

    private static String key(String uri, BitmapDisplayConfig config) {
        return uri + "#" + config.getBitmapMaxSize().getWidth() + "x" + config.getBitmapMaxSize().getHeight();
    }

    private File file(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
            return new File(dir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
