/*
 * Runs in the background under WorkManager. It decodes the image behind a content URI, shrinks it
 * to a size bound, re-encodes it under a file-size bound and posts the result on the default
 * EventBus. A read, decode or write error, or an image that cannot meet the file-size bound, ends
 * the work with failure and posts no event.
 */
package com.quabezo.ui.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import images.ImageRetrievedEvent;

/**
 * Makes a picked image ready for upload: reads the "url" input, scales it so that neither side
 * exceeds "maxSize", compresses it in "compressFormat", lowering the quality until the file fits
 * in "maxFileSize", and writes it to the cache. The file is then posted as ImageRetrievedEvent,
 * first to be shown, then to be uploaded.
 */
public class ImageProcessWorker extends Worker {
    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 30;

    public ImageProcessWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        final String url = getInputData().getString("url");
        // Missing bounds default to the type's maximum. Without "maxSize" nothing is scaled, and
        // without "maxFileSize" the first compression is kept.
        final int maxSize = getInputData().getInt("maxSize", Integer.MAX_VALUE);
        final long maxFileSize = getInputData().getLong("maxFileSize", Long.MAX_VALUE);
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(getInputData().getString("compressFormat"));
        if (url == null) {
            return Result.failure();
        }

        Bitmap bitmap;
        try (InputStream input = getApplicationContext().getContentResolver().openInputStream(Uri.parse(url))) {
            bitmap = input == null ? null : BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return Result.failure();
        }
        if (bitmap == null) {
            return Result.failure();
        }

        final int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest > maxSize) {
            // Keeps the aspect ratio: 4000 x 3000 with maxSize 1000 gives scale 0.25 and a 1000 x
            // 750 bitmap.
            final float scale = maxSize / (float) largest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }

        // One file per work request, named by the request id and the format; a JPEG, for example,
        // ends in ".jpeg".
        final File file = new File(getApplicationContext().getCacheDir(), "image_" + getId() + "." + format.name().toLowerCase());
        int quality = START_QUALITY;
        try {
            // Each pass overwrites the file. The qualities tried are 90, 80, 70, 60, 50, 40 and
            // 30, stopping at the first that fits.
            do {
                try (OutputStream output = new FileOutputStream(file)) {
                    bitmap.compress(format, quality, output);
                }
                quality -= 10;
            } while (file.length() > maxFileSize && quality >= MIN_QUALITY);
        } catch (IOException e) {
            return Result.failure();
        }
        // Still too big at quality 30, so the file is removed and no oversized image stays in the
        // cache.
        if (file.length() > maxFileSize) {
            file.delete();
            return Result.failure();
        }

        // Both events carry the same file, which stays in the cache after success.
        EventBus.getDefault().post(new ImageRetrievedEvent(file, false));
        EventBus.getDefault().post(new ImageRetrievedEvent(file, true));
        return Result.success();
    }
}
