package com.alteno.scooterdash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the image at a URL off the main thread and hands the decoded Bitmap, or null on any
 * failure, to the listener on the main thread.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = ImageDownloader.class.getCanonicalName();

    public interface ImageLoaderListener {
        void onImageDownloaded(Bitmap bmp);
    }

    private final String url;
    private final ImageLoaderListener listener;

    /**
     * The context is the caller's; the download itself needs none.
     */
    public ImageDownloader(Context context, String url, ImageLoaderListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "Cannot download image from " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onImageDownloaded(bitmap);
    }
}
