/*
 * Draws the source into a pooled bitmap shrunk by sampling, e.g. 400×300 with sampling 4 becomes
 * 100×75. It then copies the pixels into an array, runs boxBlur three times across the rows and
 * down the columns, and writes the array back.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the image down by sampling, then box-blurs it by radius (three passes each way, close to
 * a gaussian).
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The max with 1 keeps a tiny source from giving a zero-sized bitmap.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < 3; i++) {
            // Rows: length width, elements 1 apart, rows width apart; columns: length height,
            // elements width apart, columns 1 apart.
            boxBlur(pixels, width, height, 1, width);
            boxBlur(pixels, height, width, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs each of the lines (lineStep apart) along its length (step apart) with a running sum.
     */
    private void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        // E.g. radius 5 on a 3-pixel line uses 2.
        int r = Math.min(radius, length - 1);
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                // Reads come from a copy of the line, since pixels is overwritten while later sums
                // still need the unblurred values.
                line[i] = pixels[start + i * step];
            }
            // One pass for each 8-bit channel of the packed ARGB int, alpha included.
            for (int shift = 0; shift < 32; shift += 8) {
                int sum = 0;
                // Edges repeat the end pixel: with r = 1 and channel values 10, 20, 30, the first
                // sum is 10 + 10 + 20 = 40, so pixel 0 gets 13.
                for (int i = -r; i <= r; i++) {
                    sum += line[Math.max(0, Math.min(length - 1, i))] >>> shift & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    int p = start + i * step;
                    pixels[p] = pixels[p] & ~(0xff << shift) | (sum / (2 * r + 1)) << shift;
                    // Slides the window by one, adding the value that enters and dropping the one
                    // that leaves, so pixel 1 gets (40 + 30 - 10) / 3 = 20.
                    sum += (line[Math.min(length - 1, i + r + 1)] >>> shift & 0xff)
                            - (line[Math.max(0, i - r)] >>> shift & 0xff);
                }
            }
        }
    }

    @Override
    public String getId() {
        // Glide keys cached results on this id, so different radius or sampling values don't share
        // a cached bitmap.
        return "BlurTransformation" + radius + "," + sampling;
    }
}
