package com.ralrorix.wandamovie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * The picture at the uri, sampled down to about the screen's size; null if it can't be read.
     */
    public static Bitmap adjustBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                    Math.min(dm.widthPixels, dm.heightPixels), dm.widthPixels * dm.heightPixels);
            options.inJustDecodeBounds = false;
            return decode(context, uri, options);
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options)
            throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The bitmap turned by the given degrees (clockwise).
     */
    public static Bitmap rotateImg(Context context, Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The sample size for a width x height picture: as large as keeps its shorter side at least
     * minSideLength, but never less than brings it within maxNumOfPixels; rounded up to a power of
     * two up to 8, then to a multiple of 8.
     */
    public static int computeSampleSize(int width, int height, int minSideLength,
            int maxNumOfPixels) {
        int lower = (int) Math.ceil(Math.sqrt((double) width * height / maxNumOfPixels));
        int upper = Math.min(width / minSideLength, height / minSideLength);
        int size = Math.max(1, Math.max(lower, upper));
        if (size <= 8) {
            int power = 1;
            while (power < size) {
                power <<= 1;
            }
            return power;
        }
        return (size + 7) / 8 * 8;
    }
}
