// Stand-in for the CV engine's frame (the maker's engine can't be had here). Format 17 is NV21,
// whose Y plane gives the brightness; format 4 is a bitmap's 4-byte pixels, whose brightness is
// the mean of the three colour bytes. Rotation is not applied.
package com.momocv;

public class MMFrame {
    public byte[] data_ptr_;
    public int data_len_;
    public int width_;
    public int height_;
    public int step_;
    public int format_;

    /**
     * Brightness 0-255 of each pixel, row by row.
     */
    public int[] luminance() {
        int[] lum = new int[width_ * height_];
        for (int y = 0; y < height_; y++) {
            for (int x = 0; x < width_; x++) {
                if (format_ == 4) {
                    int p = y * step_ + x * 4;
                    lum[y * width_ + x] = ((data_ptr_[p] & 0xFF) + (data_ptr_[p + 1] & 0xFF) + (data_ptr_[p + 2] & 0xFF)) / 3;
                } else {
                    lum[y * width_ + x] = data_ptr_[y * step_ + x] & 0xFF;
                }
            }
        }
        return lum;
    }

    /**
     * The box {left, top, right, bottom} around a landmark array of x, y pairs, inside the frame.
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
                Math.min(width_, (int) Math.ceil(r)), Math.min(height_, (int) Math.ceil(b))};
    }
}
