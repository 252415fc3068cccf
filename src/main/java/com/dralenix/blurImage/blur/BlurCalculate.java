package com.dralenix.blurImage.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Pure-Java blur: three box-blur passes per axis, close to a Gaussian of about the radius.
 */
public class BlurCalculate {

    private int radius = 10;

    public BlurCalculate(Context context) {
        // The computation needs no context.
    }

    /** Blur radius in pixels (at least 1). */
    public void setRadius(int radius) {
        this.radius = Math.max(1, radius);
    }

    /**
     * Returns a new blurred ARGB_8888 bitmap of the same size; the source is left as it is.
     * Returns null when the source is null or recycled or memory runs out.
     */
    public Bitmap blurBitmap(Bitmap source) {
        if (source == null || source.isRecycled() || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] temp = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, temp, w, h, radius, 1, w);   // rows
                boxBlur(temp, pixels, h, w, radius, w, 1);   // columns
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Blurs lines of length len (count lines) from src into dst with a sliding window of
     * 2r+1 pixels, edges clamped. step moves along a line, lineStep from one line to the next.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int count, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        int half = window / 2;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (((a + half) / window) << 24) | (((red + half) / window) << 16)
                        | (((g + half) / window) << 8) | ((b + half) / window);
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
