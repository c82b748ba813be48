/*
 * Reads and writes PNG images under the external storage root. The static block takes the text
 * after the last dot of the application package name as the app folder, so a package x.y.z gives
 * z, and builds the folders z/small, z/middle, z/origin and z/download plus absolute paths to
 * them. saveBitmap and getDrawable both use the path root/cate/fileName.png, so a cate and
 * fileName written by one are read back by the other.
 */
package com.ralrorix.wandamovie.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.ralrorix.wandamovie.WeiboTopicApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*****************
 * 图片文件读写类
 *****************/

public class ImageSDCard {

    private static final String TAG      = ImageSDCard.class.getSimpleName();

    public static final String  FOLDER_NAME;
    public static final String  SMALL;
    public static final String  MIDDLE;
    public static final String  ORIGIN;
    public static final String  DOWNLOAD;

    private static final String sdCard;

    public static final String  IMAGE_PATH;
    public static final String  AVATAR_PATH;
    public static final String  DOWNLOAD_PATH;
    public static final String  IMAGE_SMALL_PATH;

    static {
        String packageName = WeiboTopicApp.APP.getApplicationInfo().packageName;
        int position = packageName.lastIndexOf(".");
        FOLDER_NAME = packageName.substring(position + 1);
        SMALL = FOLDER_NAME + "/small";
        MIDDLE = FOLDER_NAME + "/middle";
        ORIGIN = FOLDER_NAME + "/origin";
        DOWNLOAD = FOLDER_NAME + "/download";
        // Captured once when the class loads, so every path built below stays fixed afterwards.
        sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

        IMAGE_PATH = sdCard + "/" + ORIGIN;
        AVATAR_PATH = sdCard + "/" + MIDDLE;
        DOWNLOAD_PATH = sdCard + "/" + DOWNLOAD;
        IMAGE_SMALL_PATH = sdCard + "/" + SMALL;
    }

    /**
     * Returns the absolute path whenever the bitmap is non-null and storage is not reported
     * unmounted, even if the file already existed or the write failed; returns null otherwise.
     */
    public String saveBitmap(Bitmap bitmap, String fileName, String cate) {
        String imagePath = null;
        if (bitmap != null
                && !Environment.getExternalStorageState().equals("unmounted")) {
            File image = new File(sdCard + "/" + cate + "/" + fileName + ".png");
            // An existing file is kept as it is, so a name already on disk is never overwritten
            // with a newer bitmap.
            if (!image.exists()) {
                FileOutputStream fos = null;
                try {
                    // The size's folder may not exist yet (no picture of that size loaded so far).
                    image.getParentFile().mkdirs();
                    image.createNewFile();
                    fos = new FileOutputStream(image);
                    // PNG is lossless, so the quality value 80 is ignored; the stream is flushed
                    // only when compress reports success.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
                        fos.flush();
                        LogUtil.log(TAG, "SDCard save image: "
                                + image.getPath());
                    }
                } catch (IOException e) {
                    LogUtil.log(TAG, e.toString());
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    }
                }
            }
            imagePath = image.getAbsolutePath();
        }
        return imagePath;
    }
    
    public String saveBitmapDrawable(BitmapDrawable drawable, String fileName, String cate) {
    	String imagePath = null;
    	// A null drawable returns null before any storage check.
    	if(drawable == null){
    		return null;
    	}
    	Bitmap bitmap = drawable.getBitmap();
    	imagePath = saveBitmap(bitmap, fileName, cate);
    	
    	return imagePath;
    }

    /**
     * Unlike the other methods, fileName here is the full target path, not a name under a category
     * folder.
     */
    public void saveGif(InputStream in, String fileName) {
        File image = new File(fileName);
        FileUtil.write2SDFromInput(image, in);
    }

    /**
     * Returns null when storage is unmounted, the file is missing or decoding throws.
     */
    public BitmapDrawable getDrawable(String fileName, String cate) {
        BitmapDrawable mBitmapDrawable = null;
        if (!Environment.getExternalStorageState().equals("unmounted")) {
            File image = new File(sdCard + "/" + cate + "/" + fileName + ".png");
            if (image.exists()) {
                try {
                    Bitmap bitmap = BitmapUtil.getBitmap(image.getAbsolutePath());
                    mBitmapDrawable = new BitmapDrawable(bitmap);
                    mBitmapDrawable.setTargetDensity(WeiboTopicApp.APP.DM);
                } catch (Exception e) {
                    LogUtil.log(TAG, e.toString());
                    mBitmapDrawable = null;
                }
            }
        }
        return mBitmapDrawable;
    }

}
