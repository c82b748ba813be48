/*
 * Queues bitmap saves onto one background thread held by a lazily created shared instance, so disk
 * writes run off the caller's thread, one at a time, in the order submitted; each task hands its
 * arguments to a new ImageSDCard.
 */
package com.ralrorix.wandamovie.utils;

import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageSaver {

    private static AsyncImageSaver    asyncImageSaver;
    private ExecutorService           executorService = Executors.newSingleThreadExecutor();

    public static AsyncImageSaver getInstance(){
        if (asyncImageSaver == null){
            asyncImageSaver = new AsyncImageSaver();
        }
        return asyncImageSaver;
    };

    public void saveBitmapDrawable(final BitmapDrawable drawable,
            final String fileName, final String cate) {
        // The returned Future is dropped, so the caller gets no path back and never sees an
        // exception thrown inside the task.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                ImageSDCard imageSDCard = new ImageSDCard();
                imageSDCard.saveBitmapDrawable(drawable, fileName, cate);
            }
        });
    }

}
