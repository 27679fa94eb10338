package com.dalteno.ncsmusic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Album art by URL: the image as loaded and a small icon of it, kept for the latest few tracks.
 */
public final class AlbumArtCache {
    private static final String TAG = "AlbumArtCache";

    private static final int MAX_ENTRIES = 20;
    private static final int ICON_SIZE = 128;

    private static final AlbumArtCache sInstance = new AlbumArtCache();

    // [0] the big image, [1] the icon
    private final LruCache<String, Bitmap[]> mCache = new LruCache<>(MAX_ENTRIES);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    private AlbumArtCache() {
    }

    public Bitmap getBigImage(String artUrl) {
        Bitmap[] result = mCache.get(artUrl);
        return result == null ? null : result[0];
    }

    /**
     * Loads the image on a background thread; the listener is called on the main thread once it
     * is cached, and not at all when the image cannot be loaded.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap[] bitmaps;
                try {
                    Bitmap bitmap = download(artUrl);
                    if (bitmap == null) {
                        Log.e(TAG, "fetch: no image at " + artUrl);
                        return;
                    }
                    Bitmap icon = Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, false);
                    bitmaps = new Bitmap[]{bitmap, icon};
                    mCache.put(artUrl, bitmaps);
                } catch (IOException e) {
                    Log.e(TAG, "fetch: " + artUrl, e);
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFetched(artUrl, bitmaps[0], bitmaps[1]);
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String artUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(artUrl).openConnection();
        try {
            InputStream in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage);
    }
}
