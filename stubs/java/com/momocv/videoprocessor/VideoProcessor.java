// Stand-in for the CV engine's face detector (the maker's engine can't be had here). It finds
// faces by plain image rules, computed from the frame it is given, in the picture the SDK's
// callers read: with fliped_show_ (a front camera), the frame turned by -rotate_degree_ (which
// carries DetectConfig.rotateDegree) and mirrored left-right, as BitmapUtils.decodeBitmap reads
// its rects; otherwise the frame as stored. Quality and features read the same picture.
// - background: the mean brightness of the border pixels;
// - a face: a connected region that differs from it by more than 40, largest first, at most
//   max_faces_; face_rect_ is its box {left, top, right, bottom};
// - tracking_id_: kept while a box overlaps one of the last frame's boxes, else the next id from 1;
// - marks: pixels in the box, not outside the face, darker than the face's mean by more than 40
//   (eyes in the upper half, mouth in the lower half);
// - euler_angles_ {pitch, yaw, roll}: 90 * (marks' mean y - box centre y) / height,
//   90 * (marks' mean x - box centre x) / width, 0;
// - 96 landmarks: 0-31 on the box's ellipse, 32-47 and 48-63 the outlines of the left and right
//   eye marks, 64-79 the box centre, 80-95 the mouth marks' outline; a missing part is a flat line
//   where it belongs.
package com.momocv.videoprocessor;

import com.momocv.MMFrame;
import com.momocv.SingleFaceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoProcessor {

    private static final int DIFF = 40;

    private List<float[]> mLastBoxes = new ArrayList<>();
    private List<Integer> mLastIds = new ArrayList<>();
    private int mNextId = 1;

    public synchronized boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        if (frame == null || frame.data_ptr_ == null || info == null) return false;
        frame.show(params == null ? 0 : params.rotate_degree_, params != null && params.fliped_show_);
        int w = frame.width(), h = frame.height();
        int[] lum = frame.luminance();

        long border = 0;
        for (int x = 0; x < w; x++) border += lum[x] + lum[(h - 1) * w + x];
        for (int y = 1; y < h - 1; y++) border += lum[y * w] + lum[y * w + w - 1];
        float background = border / (float) (2 * w + 2 * (h - 2));

        boolean[] face = new boolean[w * h];
        for (int i = 0; i < face.length; i++) face[i] = Math.abs(lum[i] - background) > DIFF;

        // connected regions, each as its pixel indexes
        int[] label = new int[w * h];
        List<int[]> regions = new ArrayList<>();
        int[] queue = new int[w * h];
        for (int start = 0; start < face.length; start++) {
            if (!face[start] || label[start] != 0) continue;
            int head = 0, tail = 0;
            queue[tail++] = start;
            label[start] = regions.size() + 1;
            while (head < tail) {
                int p = queue[head++];
                int px = p % w, py = p / w;
                int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && face[q] && label[q] == 0) {
                        label[q] = label[start];
                        queue[tail++] = q;
                    }
                }
            }
            int[] region = new int[tail];
            System.arraycopy(queue, 0, region, 0, tail);
            regions.add(region);
        }
        Collections.sort(regions, (a, b) -> b.length - a.length);

        int max = params == null || params.max_faces_ <= 0 ? 1 : params.max_faces_;
        List<SingleFaceInfo> faces = new ArrayList<>();
        List<float[]> boxes = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int r = 0; r < regions.size() && r < max; r++) {
            SingleFaceInfo faceInfo = describe(regions.get(r), lum, label, w);
            faceInfo.tracking_id_ = trackId(faceInfo.face_rect_);
            faces.add(faceInfo);
            boxes.add(faceInfo.face_rect_);
            ids.add(faceInfo.tracking_id_);
        }
        mLastBoxes = boxes;
        mLastIds = ids;
        info.facesinfo_ = faces.toArray(new SingleFaceInfo[0]);
        return true;
    }

    public void Release() {
        mLastBoxes = new ArrayList<>();
        mLastIds = new ArrayList<>();
    }

    private int trackId(float[] box) {
        for (int i = 0; i < mLastBoxes.size(); i++) {
            float[] last = mLastBoxes.get(i);
            if (box[0] < last[2] && last[0] < box[2] && box[1] < last[3] && last[1] < box[3]) {
                return mLastIds.get(i);
            }
        }
        return mNextId++;
    }

    private static SingleFaceInfo describe(int[] region, int[] lum, int[] label, int w) {
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = -1, b = -1;
        long sum = 0;
        for (int p : region) {
            l = Math.min(l, p % w);
            r = Math.max(r, p % w);
            t = Math.min(t, p / w);
            b = Math.max(b, p / w);
            sum += lum[p];
        }
        float mean = sum / (float) region.length;
        int id = label[region[0]];
        int bw = r - l + 1, bh = b - t + 1;

        // pixels of the box that are reached from its edge without crossing the face
        boolean[] outside = new boolean[bw * bh];
        int[] queue = new int[bw * bh];
        int tail = 0;
        for (int y = 0; y < bh; y++) {
            for (int x = 0; x < bw; x++) {
                boolean edge = x == 0 || y == 0 || x == bw - 1 || y == bh - 1;
                if (edge && label[(t + y) * w + l + x] != id) {
                    outside[y * bw + x] = true;
                    queue[tail++] = y * bw + x;
                }
            }
        }
        for (int head = 0; head < tail; head++) {
            int p = queue[head], px = p % bw, py = p / bw;
            int[] next = {px > 0 ? p - 1 : -1, px < bw - 1 ? p + 1 : -1, py > 0 ? p - bw : -1, py < bh - 1 ? p + bw : -1};
            for (int q : next) {
                if (q >= 0 && !outside[q] && label[(t + q / bw) * w + l + q % bw] != id) {
                    outside[q] = true;
                    queue[tail++] = q;
                }
            }
        }

        float cx = l + bw / 2f, cy = t + bh / 2f;
        // left eye, right eye, mouth: min x, min y, max x, max y
        float[][] parts = new float[3][];
        double markX = 0, markY = 0;
        int marks = 0;
        for (int y = 0; y < bh; y++) {
            for (int x = 0; x < bw; x++) {
                int gx = l + x, gy = t + y;
                if (outside[y * bw + x] || lum[gy * w + gx] >= mean - DIFF) continue;
                markX += gx + 0.5;
                markY += gy + 0.5;
                marks++;
                int part = gy + 0.5f >= cy ? 2 : (gx + 0.5f < cx ? 0 : 1);
                float[] box = parts[part];
                if (box == null) {
                    parts[part] = new float[]{gx, gy, gx + 1, gy + 1};
                } else {
                    box[0] = Math.min(box[0], gx);
                    box[1] = Math.min(box[1], gy);
                    box[2] = Math.max(box[2], gx + 1);
                    box[3] = Math.max(box[3], gy + 1);
                }
            }
        }

        SingleFaceInfo info = new SingleFaceInfo();
        info.face_rect_ = new float[]{l, t, r + 1, b + 1};
        info.euler_angles_ = marks == 0 ? new float[]{0, 0, 0}
                : new float[]{(float) (90 * (markY / marks - cy) / bh), (float) (90 * (markX / marks - cx) / bw), 0};
        float[] lm = new float[192];
        outline(lm, 0, 32, l, t, r + 1, b + 1);
        part(lm, 32, parts[0], l, t, bw, bh, 0.2f, 0.4f, 0.35f);
        part(lm, 48, parts[1], l, t, bw, bh, 0.6f, 0.8f, 0.35f);
        outline(lm, 64, 16, cx, cy, cx, cy);
        part(lm, 80, parts[2], l, t, bw, bh, 0.35f, 0.65f, 0.75f);
        info.orig_landmarks_96_ = lm;
        info.landmarks_96_ = lm.clone();
        return info;
    }

    /** A part's outline, or a flat line at its place in the face when the part is missing. */
    private static void part(float[] lm, int first, float[] box, float l, float t, int bw, int bh,
                             float x0, float x1, float y) {
        if (box == null) {
            outline(lm, first, 16, l + x0 * bw, t + y * bh, l + x1 * bw, t + y * bh);
        } else {
            outline(lm, first, 16, box[0], box[1], box[2], box[3]);
        }
    }

    /** count points on the ellipse inside the box, from the point index first on. */
    private static void outline(float[] lm, int first, int count, float l, float t, float r, float b) {
        for (int i = 0; i < count; i++) {
            double a = 2 * Math.PI * i / count;
            lm[2 * (first + i)] = (float) ((l + r) / 2 + (r - l) / 2 * Math.cos(a));
            lm[2 * (first + i) + 1] = (float) ((t + b) / 2 + (b - t) / 2 * Math.sin(a));
        }
    }
}
