/*
 * Process-wide singleton that fetches an image URL over HttpURLConnection on a cached thread pool,
 * decodes the bytes into a Bitmap, and hands the result to the listener on the main thread. The
 * call returns at once. The listener later gets onLoadSuccess with the bitmap, or onLoadFail with
 * the exception's text if connecting, reading or decoding throws an Exception.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载：子线程下载解码，主线程回调
 */
public class NewPictureLoader {

    private static final NewPictureLoader instance = new NewPictureLoader();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NewPictureLoader getInstance() {
        return instance;
    }

    /**
     * 字节无法解码时回调的bitmap为null
     */
    public void downPictureBitmap(Context context, String url, PictureBitmapListener listener) {
        // The Handler is bound to the main looper rather than the caller's, so the callbacks run
        // on the main thread whichever thread calls this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                byte[] bytes = download(url);
                // An empty body gives a zero-length array, which decodes to null and is still
                // delivered as a success.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                mainHandler.post(() -> listener.onLoadSuccess(url, bitmap));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onLoadFail(url, String.valueOf(e)));
            }
        });
    }

    private byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // For HTTP error statuses such as 404, getInputStream throws, and that is how a missing
        // image reaches onLoadFail.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String msg);
    }
}
