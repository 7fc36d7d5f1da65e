package com.milatia.weather.widget.radar.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Blurs a bitmap with a box blur run twice over each axis, which comes close to a Gaussian blur.
 * draw replaces what the canvas holds with the blurred bitmap.
 */
public class BlurTransform {
    private final Bitmap source;
    /**
     * Radius 1 gives a three-pixel window; 0 leaves the image unchanged.
     */
    private int radius = 1;

    public BlurTransform(Bitmap source) {
        this.source = source;
    }

    /**
     * A drawable with no size of its own (e.g. a gradient) becomes a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void draw(Canvas canvas) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            // Rows go from pixels into buffer, then columns back into pixels, so each pass ends
            // with the result in pixels.
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC copies alpha as well, so transparent blurred pixels clear the canvas rather than
        // blend over it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(blurred, 0, 0, paint);
    }

    /**
     * Averages each pixel with its radius neighbours on one axis; edge pixels repeat. lines runs
     * across the axis, step walks along it and lineStep moves to the next line.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        // Capped at length - 1 so the window never spans more than the line.
        int r = Math.min(radius, length - 1);
        int size = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int alpha = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Primes the window for pixel 0, repeating the edge pixel. Example: radius 1 over
                // 0, 30, 60 gives (0+0+30)/3 = 10.
                int c = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                alpha += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (alpha / size) << 24 | (red / size) << 16 | (green / size) << 8 | blue / size;
                // Slides the window one step: drop pixel i - r, add i + r + 1, both clamped to the
                // line.
                int leaving = in[start + Math.max(i - r, 0) * step];
                int entering = in[start + Math.min(i + r + 1, length - 1) * step];
                alpha += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
