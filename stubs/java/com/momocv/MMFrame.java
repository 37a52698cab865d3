// Stand-in for the CV engine's frame (the maker's engine can't be had here). Format 17 is NV21,
// whose Y plane gives the brightness; format 4 is a bitmap's 4-byte pixels, whose brightness is
// the mean of the three colour bytes. The engine reads the picture an app shows (see show):
// for a front camera the frame turned upright and mirrored, otherwise the frame as stored.
package com.momocv;

public class MMFrame {
    public byte[] data_ptr_;
    public int data_len_;
    public int width_;
    public int height_;
    public int step_;
    public int format_;

    // the picture read: the frame turned clockwise by turn_ degrees, then mirrored when mirror_
    private int turn_;
    private boolean mirror_;

    /**
     * Reads the frame from now on as the picture an app shows: with fliped (a front camera), the
     * frame turned by -degree, as Matrix.setRotate turns it, and mirrored left-right; otherwise
     * the frame as stored.
     */
    public void show(int degree, boolean fliped) {
        turn_ = fliped ? (360 - degree % 360) % 360 / 90 * 90 : 0;
        mirror_ = fliped;
    }

    /** The picture's width. */
    public int width() {
        return turn_ % 180 == 0 ? width_ : height_;
    }

    /** The picture's height. */
    public int height() {
        return turn_ % 180 == 0 ? height_ : width_;
    }

    /**
     * Brightness 0-255 of each pixel of the picture, row by row.
     */
    public int[] luminance() {
        int pw = width();
        int[] lum = new int[width_ * height_];
        for (int y = 0; y < height_; y++) {
            for (int x = 0; x < width_; x++) {
                int px = x, py = y;
                if (turn_ == 90) {
                    px = height_ - 1 - y;
                    py = x;
                } else if (turn_ == 180) {
                    px = width_ - 1 - x;
                    py = height_ - 1 - y;
                } else if (turn_ == 270) {
                    px = y;
                    py = width_ - 1 - x;
                }
                if (mirror_) px = pw - 1 - px;
                if (format_ == 4) {
                    int p = y * step_ + x * 4;
                    lum[py * pw + px] = ((data_ptr_[p] & 0xFF) + (data_ptr_[p + 1] & 0xFF) + (data_ptr_[p + 2] & 0xFF)) / 3;
                } else {
                    lum[py * pw + px] = data_ptr_[y * step_ + x] & 0xFF;
                }
            }
        }
        return lum;
    }

    /**
     * The box {left, top, right, bottom} around a landmark array of x, y pairs, inside the picture.
     */
    public int[] landmarkBox(float[] landmarks) {
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < landmarks.length; i += 2) {
            l = Math.min(l, landmarks[i]);
            r = Math.max(r, landmarks[i]);
            t = Math.min(t, landmarks[i + 1]);
            b = Math.max(b, landmarks[i + 1]);
        }
        return new int[]{Math.max(0, (int) l), Math.max(0, (int) t),
                Math.min(width(), (int) Math.ceil(r)), Math.min(height(), (int) Math.ceil(b))};
    }
}
