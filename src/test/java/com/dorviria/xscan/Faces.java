package com.dorviria.xscan;

import android.graphics.Bitmap;

import com.dorviria.xscan.app.MAppContext;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Draws test pictures: bright faces with dark eyes and mouth on a dark background, with a little
 * noise, as NV21 frames or PNG files; and waits for the SDK's answers.
 */
public final class Faces {

    public static final int BACKGROUND = 40;
    private static final Random RANDOM = new Random(7);

    /** One face: its box, where its marks sit and how they look. */
    public static class Face {
        final int l, t, r, b;
        float dx, dy, mouth = 0.06f;
        int skin = 180, mark = 60;
        boolean eyes = true;

        public Face(int l, int t, int r, int b) {
            this.l = l;
            this.t = t;
            this.r = r;
            this.b = b;
        }

        /** Moves eyes and mouth by these shares of the face's size. */
        public Face shift(float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
            return this;
        }

        public Face eyesClosed() {
            eyes = false;
            return this;
        }

        public Face mouthOpen() {
            mouth = 0.25f;
            return this;
        }

        public Face skin(int skin, int mark) {
            this.skin = skin;
            this.mark = mark;
            return this;
        }
    }

    /** Brightness of each pixel, row by row, with noise of up to 6 when noise is on. */
    public static int[] draw(int width, int height, boolean noise, Face... faces) {
        int[] lum = new int[width * height];
        java.util.Arrays.fill(lum, BACKGROUND);
        for (Face f : faces) {
            fill(lum, width, f.l, f.t, f.r, f.b, f.skin);
            if (f.eyes) {
                for (float ex : new float[]{0.35f, 0.65f}) {
                    mark(lum, width, f, ex - 0.05f, ex + 0.05f, 0.29f, 0.41f);
                }
            }
            mark(lum, width, f, 0.35f, 0.65f, 0.72f - f.mouth / 2, 0.72f + f.mouth / 2);
        }
        if (noise) {
            for (int i = 0; i < lum.length; i++) lum[i] = Math.max(0, Math.min(255, lum[i] + RANDOM.nextInt(13) - 6));
        }
        return lum;
    }

    private static void mark(int[] lum, int width, Face f, float x0, float x1, float y0, float y1) {
        float w = f.r - f.l, h = f.b - f.t;
        fill(lum, width, Math.round(f.l + (x0 + f.dx) * w), Math.round(f.t + (y0 + f.dy) * h),
                Math.round(f.l + (x1 + f.dx) * w), Math.round(f.t + (y1 + f.dy) * h), f.mark);
    }

    private static void fill(int[] lum, int width, int l, int t, int r, int b, int value) {
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) lum[y * width + x] = value;
        }
    }

    /** An NV21 frame of grey pixels, with noise. */
    public static byte[] nv21(int width, int height, Face... faces) {
        return nv21(draw(width, height, true, faces));
    }

    /**
     * An NV21 frame of a front camera turned by 270 degrees, height x width, whose picture (the
     * frame turned upright and mirrored) shows these faces: that frame is the picture transposed.
     */
    public static byte[] frontCamera(int width, int height, Face... faces) {
        int[] picture = draw(width, height, true, faces);
        int[] frame = new int[picture.length];
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) frame[y * height + x] = picture[x * width + y];
        }
        return nv21(frame);
    }

    /** An NV21 frame of grey pixels of this brightness. */
    public static byte[] nv21(int[] lum) {
        byte[] frame = new byte[lum.length * 3 / 2];
        for (int i = 0; i < lum.length; i++) frame[i] = (byte) lum[i];
        java.util.Arrays.fill(frame, lum.length, frame.length, (byte) 128);
        return frame;
    }

    /** A PNG photo in the app's files dir. */
    public static File photo(String name, int width, int height, Face... faces) throws IOException {
        int[] lum = draw(width, height, true, faces);
        int[] colors = new int[lum.length];
        for (int i = 0; i < lum.length; i++) colors[i] = 0xFF000000 | lum[i] << 16 | lum[i] << 8 | lum[i];
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(MAppContext.getContext().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            Thread.sleep(10);
        }
        return condition.call();
    }
}
