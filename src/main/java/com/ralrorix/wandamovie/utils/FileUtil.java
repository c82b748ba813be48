package com.ralrorix.wandamovie.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the SD card: the image and Weibo caches and the saved pictures.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    public static void makeDir(String dir) {
        new File(dir).mkdirs();
    }

    /**
     * Copies a file, making the target's folder first; false if the copy failed.
     */
    public static boolean copyFile(String from, String to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                return write2SDFromInput(new File(to), in) != null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
            return false;
        }
    }

    /**
     * Writes the stream into the file (its folder made first); the file, or null if it failed.
     */
    public static File write2SDFromInput(File file, InputStream in) {
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The file's text (UTF-8), or null if it can't be read.
     */
    public static String readFileSdcard(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                byte[] data = new byte[in.available()];
                int read = 0;
                while (read < data.length) {
                    read += in.read(data, read, data.length - read);
                }
                return new String(data, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
            return null;
        }
    }

    public static void writeFileSdcard(String path, String content, boolean append) {
        try {
            FileOutputStream out = new FileOutputStream(path, append);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
        }
    }

    /**
     * Deletes everything inside the folder, and the folder itself when deleteThisPath; true if all
     * of it is gone (a missing folder counts as gone).
     */
    public static boolean deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
        File file = new File(path);
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath && file.exists()) {
            deleted &= file.delete();
        }
        return deleted;
    }
}
