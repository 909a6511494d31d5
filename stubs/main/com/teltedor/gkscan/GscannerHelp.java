// Stands in for the native document-scanner engine (a JNI library) behind GscannerHelp, whose .so
// cannot be had: the same static calls and return codes, done in Java with android.graphics.
package com.teltedor.gkscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Images are kept behind int handles (> 0). Thread handles only pair create/destroy calls.
 * Corners are eight ints x0,y0 .. x3,y3 in the loaded image's pixels: top-left, top-right,
 * bottom-right, bottom-left. Filter modes: 1 enhance, 10 gray, 15 linear stretch, 16 black and
 * white, 17 auto, -1 none.
 */
public class GscannerHelp {
    private static final int MODE_NONE = -1;
    private static final int MODE_COMPLEX = 1;
    private static final int MODE_GRAY = 10;
    private static final int MODE_LINEAR = 15;
    private static final int MODE_BLACK_WHITE = 16;
    private static final int MODE_AUTO = 17;

    /** Long side of the copy that edge detection works on. */
    private static final int DETECT_SIZE = 320;

    private static final AtomicInteger sNextHandle = new AtomicInteger(1);
    private static final Map<Integer, Bitmap> sImages = new ConcurrentHashMap<>();
    private static final Map<Integer, Boolean> sThreads = new ConcurrentHashMap<>();

    /**
     * In this stub the context and key are ignored and 0 is always returned, so no key is ever
     * checked.
     */
    public static int initGKScan(Context context, String key) {
        return 0;
    }

    /**
     * Thread handles come from the same counter as image handles but carry no state; the thread
     * argument of the other calls is never looked up in this map.
     */
    public static int createGKImgThread() {
        int handle = sNextHandle.getAndIncrement();
        sThreads.put(handle, Boolean.TRUE);
        return handle;
    }

    public static void destroyGKImageThread(int thread) {
        sThreads.remove(thread);
    }

    /**
     * Decodes JPEG/PNG bytes (no EXIF rotation). Returns a handle, -1 for no data, -2 when the
     * bytes do not decode.
     */
    public static int loadImage4Data(byte[] data) {
        if (data == null || data.length == 0) {
            return -1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return -2;
        }
        int handle = sNextHandle.getAndIncrement();
        sImages.put(handle, bitmap);
        return handle;
    }

    /**
     * Rotates the image by angle degrees (clockwise) and scales it down to maxWidth when it is
     * wider. Returns the handle, or -1 for an unknown one.
     */
    public static int rotateAndScaleTheImg(int img, int angle, float maxWidth) {
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        if (maxWidth > 0 && bounds.width() > maxWidth) {
            float scale = maxWidth / bounds.width();
            matrix.postScale(scale, scale);
        }
        replaceImage(img, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        return img;
    }

    public static void recyclerImage(int img) {
        Bitmap bitmap = sImages.remove(img);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Finds the page's four corners and writes them into outPoints. When no page stands out from
     * the ground, the whole image's corners are given. Returns 0, or -1 for an unknown handle or a
     * short array.
     */
    public static int findFromLoad(int thread, int img, int[] outPoints, int mode) {
        // The thread and mode arguments are ignored here: every call runs the same luminance-based
        // detection.
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null || outPoints == null || outPoints.length < 8) {
            return -1;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] quad = detectPage(bitmap);
        if (quad == null) {
            quad = new int[]{0, 0, w, 0, w, h, 0, h};
        }
        System.arraycopy(quad, 0, outPoints, 0, 8);
        return 0;
    }

    /**
     * Warps the quadrilateral to an upright rectangle whose sides are the quad's longer opposite
     * edges, at most maxSize on the short side, and puts it behind the same handle. Returns 0, or
     * a negative code when the handle, the points or the quad are unusable.
     */
    public static int clipTheImg(int thread, int img, int[] points, int format, int maxSize) {
        // The format argument is ignored here; the result is always an ARGB_8888 bitmap drawn on a
        // white ground.
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null || points == null || points.length < 8) {
            return -1;
        }
        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = points[i];
        }
        double outW = Math.max(distance(src, 0, 1), distance(src, 3, 2));
        double outH = Math.max(distance(src, 0, 3), distance(src, 1, 2));
        if (outW < 1 || outH < 1) {
            return -2;
        }
        double shortSide = Math.min(outW, outH);
        if (maxSize > 0 && shortSide > maxSize) {
            outW = outW * maxSize / shortSide;
            outH = outH * maxSize / shortSide;
        }
        int width = Math.max(1, (int) Math.round(outW));
        int height = Math.max(1, (int) Math.round(outH));
        float[] dst = new float[]{0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return -3;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        replaceImage(img, result);
        return 0;
    }

    /**
     * Black and white for pages with almost no colour, enhance otherwise.
     */
    public static int findBetterFliterMode(int thread, int img) {
        // An unknown handle gives mode 1 here rather than an error code.
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null) {
            return MODE_COMPLEX;
        }
        return betterMode(bitmap);
    }

    /**
     * Filters the loaded image in place. Returns 0, -1 for an unknown handle, -2 for an unknown
     * mode.
     */
    public static int fliterLoadImg(int thread, int img, int mode) {
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null) {
            return -1;
        }
        return filterBitmap(bitmap, mode);
    }

    /**
     * Filters the bitmap's own pixels, as the native code did, also when the bitmap is immutable.
     */
    public static int fliter2Bitmap(int thread, Bitmap bitmap, int mode) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        return filterBitmap(bitmap, mode);
    }

    public static boolean fliter2BitmapBool(int thread, Bitmap bitmap, int mode) {
        return fliter2Bitmap(thread, bitmap, mode) >= 0;
    }

    /**
     * Writes the image as JPEG. Returns 0, -1 for an unknown handle, -2 when writing fails.
     */
    public static int saveImg2Path(int img, String path, int quality, boolean flag) {
        // The flag argument is ignored here, and the file is always written as JPEG whatever the
        // path's extension.
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null || path == null) {
            return -1;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -2;
        } catch (IOException e) {
            return -2;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static byte[] saveImg2NativeBytes(int img, int quality) {
        Bitmap bitmap = sImages.get(img);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static void replaceImage(int img, Bitmap bitmap) {
        Bitmap old = sImages.put(img, bitmap);
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
    }

    private static double distance(float[] p, int a, int b) {
        return Math.hypot(p[a * 2] - p[b * 2], p[a * 2 + 1] - p[b * 2 + 1]);
    }

    // ------------------------------------------------------------------ edge detection

    /**
     * On a small copy: Otsu threshold on the luminance, then the largest connected region of the
     * light pixels (or, when that is the ground, of the dark ones). Its corners are the region's
     * extremes along the two diagonals. Returns null when no region looks like a page.
     */
    private static int[] detectPage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, DETECT_SIZE / (float) Math.max(w, h));
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = scale < 1f ? Bitmap.createScaledBitmap(bitmap, sw, sh, true) : bitmap;
        int[] pixels = new int[sw * sh];
        small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        if (small != bitmap) {
            small.recycle();
        }
        int[] lum = boxMean(luminance(pixels), sw, sh, 1);
        int threshold = otsu(lum);
        float fx = w / (float) sw;
        float fy = h / (float) sh;
        for (int pass = 0; pass < 2; pass++) {
            int[] quad = largestRegionQuad(lum, sw, sh, threshold, pass == 0);
            if (quad != null) {
                int[] out = new int[8];
                for (int i = 0; i < 4; i++) {
                    out[i * 2] = Math.min(w, Math.max(0, Math.round(quad[i * 2] * fx)));
                    out[i * 2 + 1] = Math.min(h, Math.max(0, Math.round(quad[i * 2 + 1] * fy)));
                }
                return out;
            }
        }
        return null;
    }

    private static int[] largestRegionQuad(int[] lum, int w, int h, int threshold, boolean light) {
        int n = w * h;
        boolean[] seen = new boolean[n];
        int[] stack = new int[n];
        int bestArea = 0;
        int[] best = null;
        boolean bestTouchesAll = false;
        for (int start = 0; start < n; start++) {
            if (seen[start] || (lum[start] > threshold) != light) {
                continue;
            }
            // TL = min(x+y), TR = max(x-y), BR = max(x+y), BL = min(x-y)
            int area = 0;
            int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
            int minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
            int[] quad = new int[8];
            int minX = w, minY = h, maxX = -1, maxY = -1;
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                int x = p % w;
                int y = p / w;
                area++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int sum = x + y;
                int diff = x - y;
                if (sum < minSum) {
                    minSum = sum;
                    quad[0] = x;
                    quad[1] = y;
                }
                if (diff > maxDiff) {
                    maxDiff = diff;
                    quad[2] = x + 1;
                    quad[3] = y;
                }
                if (sum > maxSum) {
                    maxSum = sum;
                    quad[4] = x + 1;
                    quad[5] = y + 1;
                }
                if (diff < minDiff) {
                    minDiff = diff;
                    quad[6] = x;
                    quad[7] = y + 1;
                }
                if (x > 0) top = push(lum, seen, stack, top, p - 1, threshold, light);
                if (x < w - 1) top = push(lum, seen, stack, top, p + 1, threshold, light);
                if (y > 0) top = push(lum, seen, stack, top, p - w, threshold, light);
                if (y < h - 1) top = push(lum, seen, stack, top, p + w, threshold, light);
            }
            if (area > bestArea) {
                bestArea = area;
                best = quad;
                bestTouchesAll = minX == 0 && minY == 0 && maxX == w - 1 && maxY == h - 1;
            }
        }
        if (best == null || bestTouchesAll) {
            return null;
        }
        double quadArea = quadArea(best);
        if (bestArea < n * 0.05 || quadArea < n * 0.05 || quadArea > n * 0.98) {
            return null;
        }
        // The region must fill most of its quad (dark text on the page leaves some holes).
        if (bestArea < quadArea * 0.6) {
            return null;
        }
        return best;
    }

    private static int push(int[] lum, boolean[] seen, int[] stack, int top, int q, int threshold, boolean light) {
        if (!seen[q] && (lum[q] > threshold) == light) {
            seen[q] = true;
            stack[top++] = q;
        }
        return top;
    }

    private static double quadArea(int[] q) {
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            sum += (double) q[i * 2] * q[j * 2 + 1] - (double) q[j * 2] * q[i * 2 + 1];
        }
        return Math.abs(sum) / 2;
    }

    private static int otsu(int[] lum) {
        int[] hist = new int[256];
        for (int v : lum) {
            hist[v]++;
        }
        long total = lum.length;
        double sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (double) i * hist[i];
        }
        double sumBack = 0;
        long weightBack = 0;
        double bestVar = -1;
        int best = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += hist[t];
            if (weightBack == 0) {
                continue;
            }
            long weightFore = total - weightBack;
            if (weightFore == 0) {
                break;
            }
            sumBack += (double) t * hist[t];
            double meanBack = sumBack / weightBack;
            double meanFore = (sumAll - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > bestVar) {
                bestVar = between;
                best = t;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ filters

    private static int filterBitmap(Bitmap bitmap, int mode) {
        if (mode == MODE_NONE) {
            return 0;
        }
        if (mode == MODE_AUTO) {
            mode = betterMode(bitmap);
        }
        if (mode != MODE_COMPLEX && mode != MODE_GRAY && mode != MODE_LINEAR && mode != MODE_BLACK_WHITE) {
            return -2;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        switch (mode) {
            case MODE_COMPLEX:
                enhance(pixels, w, h);
                break;
            case MODE_GRAY:
                gray(pixels);
                break;
            case MODE_LINEAR:
                linear(pixels);
                break;
            default:
                blackWhite(pixels, w, h);
                break;
        }
        try {
            writePixels(bitmap, pixels);
        } catch (RuntimeException e) {
            return -3;
        }
        return 0;
    }

    /**
     * setPixels refuses immutable bitmaps; copyPixelsFromBuffer writes them as the native code
     * could.
     */
    private static void writePixels(Bitmap bitmap, int[] pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap temp = Bitmap.createBitmap(w, h, config);
        temp.setPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer buffer = ByteBuffer.allocate(temp.getByteCount());
        temp.copyPixelsToBuffer(buffer);
        temp.recycle();
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    private static int betterMode(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / 200);
        long chroma = 0;
        int count = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                chroma += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                count++;
            }
        }
        return count > 0 && chroma / count < 12 ? MODE_BLACK_WHITE : MODE_COMPLEX;
    }

    private static int[] luminance(int[] pixels) {
        int[] lum = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            lum[i] = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
        }
        return lum;
    }

    private static int argb(int r, int g, int b) {
        return 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static void gray(int[] pixels) {
        int[] lum = luminance(pixels);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb(lum[i], lum[i], lum[i]);
        }
    }

    /**
     * Stretches the luminance range between the 1st and 99th percentile to 0..255.
     */
    private static void linear(int[] pixels) {
        int[] lum = luminance(pixels);
        int[] hist = new int[256];
        for (int v : lum) {
            hist[v]++;
        }
        int lo = percentile(hist, lum.length, 0.01);
        int hi = percentile(hist, lum.length, 0.99);
        if (hi - lo < 8) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = argb((((c >> 16) & 0xFF) - lo) * 255 / (hi - lo),
                    (((c >> 8) & 0xFF) - lo) * 255 / (hi - lo),
                    ((c & 0xFF) - lo) * 255 / (hi - lo));
        }
    }

    private static int percentile(int[] hist, int total, double fraction) {
        long target = (long) (total * fraction);
        long seen = 0;
        for (int i = 0; i < 256; i++) {
            seen += hist[i];
            if (seen > target) {
                return i;
            }
        }
        return 255;
    }

    /**
     * Divides each channel by the paper's local colour (taken from the brightest block mean in a
     * 5x5 block neighbourhood, so that text and marks do not count), so the paper turns white and
     * shadows even out; then darkens the ink a little.
     */
    private static void enhance(int[] pixels, int w, int h) {
        int block = Math.max(8, Math.max(w, h) / 32);
        int bw = (w + block - 1) / block;
        int bh = (h + block - 1) / block;
        long[][] sums = new long[3][bw * bh];
        int[] counts = new int[bw * bh];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int k = (y / block) * bw + x / block;
                sums[0][k] += (c >> 16) & 0xFF;
                sums[1][k] += (c >> 8) & 0xFF;
                sums[2][k] += c & 0xFF;
                counts[k]++;
            }
        }
        int[][] mean = new int[3][bw * bh];
        int[] meanLum = new int[bw * bh];
        for (int k = 0; k < counts.length; k++) {
            for (int ch = 0; ch < 3; ch++) {
                mean[ch][k] = (int) (sums[ch][k] / Math.max(1, counts[k]));
            }
            meanLum[k] = (mean[0][k] * 299 + mean[1][k] * 587 + mean[2][k] * 114) / 1000;
        }
        int[][] bg = new int[3][bw * bh];
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                int brightest = by * bw + bx;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        int nx = bx + dx, ny = by + dy;
                        if (nx >= 0 && ny >= 0 && nx < bw && ny < bh && meanLum[ny * bw + nx] > meanLum[brightest]) {
                            brightest = ny * bw + nx;
                        }
                    }
                }
                for (int ch = 0; ch < 3; ch++) {
                    bg[ch][by * bw + bx] = Math.max(1, mean[ch][brightest]);
                }
            }
        }
        for (int y = 0; y < h; y++) {
            float gy = Math.min(bh - 1, Math.max(0f, (y + 0.5f) / block - 0.5f));
            int y0 = (int) gy;
            int y1 = Math.min(bh - 1, y0 + 1);
            float fy = gy - y0;
            for (int x = 0; x < w; x++) {
                float gx = Math.min(bw - 1, Math.max(0f, (x + 0.5f) / block - 0.5f));
                int x0 = (int) gx;
                int x1 = Math.min(bw - 1, x0 + 1);
                float fx = gx - x0;
                int c = pixels[y * w + x];
                int result = 0xFF000000;
                for (int ch = 0; ch < 3; ch++) {
                    int[] g = bg[ch];
                    float b = (g[y0 * bw + x0] * (1 - fx) + g[y0 * bw + x1] * fx) * (1 - fy)
                            + (g[y1 * bw + x0] * (1 - fx) + g[y1 * bw + x1] * fx) * fy;
                    int shift = 16 - ch * 8;
                    int norm = clamp((int) (((c >> shift) & 0xFF) * 255f / Math.max(1f, b)));
                    result |= clamp(255 - (int) ((255 - norm) * 1.2f)) << shift;
                }
                pixels[y * w + x] = result;
            }
        }
    }

    /**
     * Adaptive threshold: a pixel is black when it is clearly darker than the mean of its
     * neighbourhood (an eighth of the long side).
     */
    private static void blackWhite(int[] pixels, int w, int h) {
        int[] lum = luminance(pixels);
        int[] mean = boxMean(lum, w, h, Math.max(2, Math.max(w, h) / 16));
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = lum[i] * 100 < mean[i] * 85 ? 0xFF000000 : 0xFFFFFFFF;
        }
    }

    /**
     * Mean over the (2r+1)^2 window around each pixel, cut off at the borders.
     */
    private static int[] boxMean(int[] values, int w, int h, int r) {
        int[] rowSum = new int[w * h];
        int[] rowCount = new int[w];
        for (int x = 0; x < w; x++) {
            rowCount[x] = Math.min(w - 1, x + r) - Math.max(0, x - r) + 1;
        }
        for (int y = 0; y < h; y++) {
            int base = y * w;
            int sum = 0;
            for (int x = 0; x <= Math.min(w - 1, r); x++) {
                sum += values[base + x];
            }
            for (int x = 0; x < w; x++) {
                rowSum[base + x] = sum;
                int add = x + r + 1;
                int remove = x - r;
                if (add < w) sum += values[base + add];
                if (remove >= 0) sum -= values[base + remove];
            }
        }
        int[] mean = new int[w * h];
        for (int x = 0; x < w; x++) {
            int sum = 0;
            for (int y = 0; y <= Math.min(h - 1, r); y++) {
                sum += rowSum[y * w + x];
            }
            for (int y = 0; y < h; y++) {
                int rows = Math.min(h - 1, y + r) - Math.max(0, y - r) + 1;
                mean[y * w + x] = sum / (rows * rowCount[x]);
                int add = y + r + 1;
                int remove = y - r;
                if (add < h) sum += rowSum[add * w + x];
                if (remove >= 0) sum -= rowSum[remove * w + x];
            }
        }
        return mean;
    }
}
